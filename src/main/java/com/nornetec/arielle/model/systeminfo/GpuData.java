package com.nornetec.arielle.model.systeminfo;

/**
 * The GPU as the OpenGL ES driver names it (GL_VENDOR and GL_RENDERER).
 */
public class GpuData {

    private String vendor;
    private String renderer;

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getRenderer() {
        return renderer;
    }

    public void setRenderer(String renderer) {
        this.renderer = renderer;
    }
}
