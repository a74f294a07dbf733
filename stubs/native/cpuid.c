/*
 * Stand-in for the native library "cpuid" that GALRALOR.CPUID loads on a device (a device
 * access that cannot be had here). It answers CPUID.iCPUID(op, reg, data) on the machine that
 * runs the app: the x86 CPUID instruction with leaf op and sub-leaf reg, giving EAX, EBX, ECX
 * and EDX in data[0..3]; on other processors every register reads 0. The return value is 0.
 */
#include <jni.h>
#if defined(__i386__) || defined(__x86_64__)
#include <cpuid.h>
#endif

JNIEXPORT jint JNICALL Java_GALRALOR_CPUID_iCPUID(JNIEnv *env, jclass clazz, jint op, jint reg, jintArray data)
{
    jint regs[4] = {0, 0, 0, 0};
    (void) clazz;
#if defined(__i386__) || defined(__x86_64__)
    unsigned int eax = 0, ebx = 0, ecx = 0, edx = 0;
    __cpuid_count((unsigned int) op, (unsigned int) reg, eax, ebx, ecx, edx);
    regs[0] = (jint) eax;
    regs[1] = (jint) ebx;
    regs[2] = (jint) ecx;
    regs[3] = (jint) edx;
#else
    (void) op;
    (void) reg;
#endif
    if (data != NULL && (*env)->GetArrayLength(env, data) >= 4) {
        (*env)->SetIntArrayRegion(env, data, 0, 4, regs);
    }
    return 0;
}
