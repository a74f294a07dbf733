/*
 * Maps each setting constant to the text key it carries, and turns such a key back into its
 * constant. Each constant passes its key to the constructor, which stores it in a private final
 * field that getName returns. get walks every constant in declaration order and returns the first
 * whose key equals its argument exactly; otherwise it writes a debug log line and returns UNKNOWN.
 * The logger is the only other static state, and nothing in the enum changes after class
 * initialization.
 */
package com.nornetec.arielle.model.types;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Declaration order matters: values() and ordinal() follow it, and get checks constants in this
 * order, so moving a constant changes its ordinal and, should two ever share a key, which of them
 * wins. Adding a constant needs only a new entry with its key, since get finds it through values()
 * with no further change.
 */
public enum SettingType {
    /**
     * Keys here run from id1 to id20, with the number matching the constant's suffix, so
     * get("id7") returns IN_DEVELOPMENT_7, while an unlisted key such as id21 falls through to
     * UNKNOWN.
     */
    IN_DEVELOPMENT_1("id1"), IN_DEVELOPMENT_2("id2"), IN_DEVELOPMENT_3("id3"), IN_DEVELOPMENT_4(
            "id4"), IN_DEVELOPMENT_5("id5"), IN_DEVELOPMENT_6("id6"), IN_DEVELOPMENT_7(
                    "id7"), IN_DEVELOPMENT_8("id8"), IN_DEVELOPMENT_9("id9"), IN_DEVELOPMENT_10(
                            "id10"), IN_DEVELOPMENT_11("id11"), IN_DEVELOPMENT_12(
                                    "id12"), IN_DEVELOPMENT_13("id13"), IN_DEVELOPMENT_14(
                                            "id14"), IN_DEVELOPMENT_15(
                                                    "id15"), IN_DEVELOPMENT_16(
                                                            "id16"), IN_DEVELOPMENT_17(
                                                                    "id17"), IN_DEVELOPMENT_18(
                                                                            "id18"), IN_DEVELOPMENT_19(
                                                                                    "id19"), IN_DEVELOPMENT_20(
                                                                                            "id20"),

    /**
     * From here on most keys are the constant's identifier in lower case, for example
     * FRAME_OUTPUT_FILE_NAME with key frame_output_file_name, but nothing enforces that, so use
     * getName and not name() when the key is needed. UNKNOWN, declared in this block with key
     * unknown, is also get's fallback. BINARY_X64's key holds colons, a newline and tab
     * characters; since get compares with equals and trims nothing, only an argument with exactly
     * those characters selects it.
     */
    ENABLE_FRAME_OUTPUT("enable_frame_output"), FRAME_OUTPUT_FILE_NAME(
            "frame_output_file_name"), FRAME_OUTPUT_SEQUENCE_BEGIN(
            "frame_output_sequence_begin"), FRAME_OUTPUT_SEQUENCE_END(
                    "frame_output_sequence_end"), CONFIG_PATH("config_path"), ENABLE_AUDIO(
                            "enable_audio"), SURFACE_SHADOW_SAMPLE_COUNT(
                                    "surface_shadow_sample_count"), MAX_SHADOW_MAP_SIZE(
                                            "max_shadow_map_size"), VOLUMETRIC_SAMPLE_COUNT(
                                                    "volumetric_sample_count"), SET_NAME(
                                                            "set_name"), WORKLOAD_NAME(
                                                                    "workload_name"), RESULT_ID(
                                                                            "result_id"),
    /** To enable debug api's */
    DEBUG_API("debug_api"), UNKNOWN("unknown"), WINDOW_MESSAGE_ID("window_message_id"), BINARY(
            "binary"), ARCHIVE("archive"), SOURCE("source"), SOURCE_URL("source_url"), WINDOW_TITLE(
                    "window_title"), SCORING_MODE("scoring_mode"), DATA_DIRECTORY(
                            "data_directory"), SOURCE_FILE("source_file"), DESTINATION_FILE(
                                    "destination_file"), SAVED_DESTINATION_FILE(
                                            "saved_destination_file"), WINDOW_X_SIZE(
                                                    "window_x_size"), WINDOW_Y_SIZE("window_y_size"), WINDOW_X_POSITION(
                                                            "window_x_position"), WINDOW_Y_POSITION(
                                                                    "window_y_position"), WINDOW_X_GAP(
                                                                            "window_x_gap"), WINDOW_Y_GAP(
                                                                                    "window_y_gap"), WINDOW_X_SIZE_INCREMENT(
                                                                                            "window_x_size_increment"), WINDOW_Y_SIZE_INCREMENT(
                                                                                                    "window_y_size_increment"), WINDOW_SIZE_INCREMENT_STEPS(
                                                                                                            "window_size_increment_steps"), PAUSE_BETWEEN_BENCHMARK_STEPS(
                                                                                                                    "pause_between_benchmark_steps"), COPY_PASTE_START_BLOCK(
                                                                                                                            "copy_paste_start_block"), COPY_PASTE_NUM_BLOCKS(
                                                                                                                                    "copy_paste_num_blocks"), COPY_PASTE_TARGET_BLOCK(
                                                                                                                                            "copy_paste_target_block"), CUT_PASTE_START_BLOCK(
                                                                                                                                                    "cut_paste_start_block"), CUT_PASTE_NUM_BLOCKS(
                                                                                                                                                            "cut_paste_num_blocks"), CUT_PASTE_TARGET_BLOCK(
                                                                                                                                                                    "cut_paste_target_block"), TEXT_TO_TYPE(
                                                                                                                                                                            "text_to_type"), TEXT_TYPING_TARGET_BLOCK(
                                                                                                                                                                                    "text_typing_target_block"), TEXT_TYPING_KEYSTROKE_DELAY(
                                                                                                                                                                                            "text_typing_keystroke_delay"), TEXT_TYPING_GO_TO_POSITION(
                                                                                                                                                                                                    "text_typing_go_to_position"), ADD_IMAGES_TARGET_BLOCK(
                                                                                                                                                                                                            "add_images_target_block"), ADDED_IMAGE_NAME_PREFIX(
                                                                                                                                                                                                                    "added_image_name_prefix"), ADDED_IMAGE_NAME_SUFFIX(
                                                                                                                                                                                                                            "added_image_name_suffix"), ADDED_IMAGE_COUNT(
                                                                                                                                                                                                                                    "added_image_count"), ADD_IMAGES_GO_TO_POSITION(
                                                                                                                                                                                                                                            "add_images_go_to_position"), BINARY_X64(
                                                                                                                                                                                                                                                    "binary:windowsvistax64:windows7x64:windows8x64:futurex64\n\t\t\t\t\t\t\t"), MMCSS_TASK(
                                                                                                                                                                                                                                                                    "mmcss_task"), ACTION(
                                                                                                                                                                                                                                                                            "action"), IMAGE_NAME_PREFIX(
                                                                                                                                                                                                                                                                                    "image_name_prefix"), IMAGE_COUNT(
                                                                                                                                                                                                                                                                                            "image_count"), IMAGE_NAME_SUFFIX(
                                                                                                                                                                                                                                                                                                    "image_name_suffix"), MAX_PARALLELISM(
                                                                                                                                                                                                                                                                                                            "max_parallelism"),

    /**
     * These keys share one flat namespace with every other constant, including the OpenCL and
     * wrapper keys below, so each key must stay distinct across the whole enum for get to be able
     * to return every constant.
     */
    ENABLED("enabled"), CONFIG("config"), DESTINATION("destination"), BASE_BINARY_PATH(
            "base_binary_path"), BASE_DATA_PATH("base_data_path"), BASE_TEMP_PATH(
                    "base_temp_path"), BASE_LOG_PATH("base_log_path"), DEFAULT_SAVE_PATH(
                            "default_save_path"), STORAGE_PATH("storage_path"), SYSTEM_STORAGE_PATH(
                                    "system_storage_path"), PLATFORM(
                                            "platform"), ENABLE_DUMP("enable_dump"), LEAVE_TEMP_FILES(
                                                    "leave_temp_files"), ENABLE_STORAGE_MARKER(
                                                            "enable_storage_marker"), STORAGE_RANDOM_DATA(
                                                                    "storage_random_data"), ENABLE_HARDWARE_MFTS(
                                                                            "enable_hardware_mfts"),
    // opencl device selection
    OPENCL_11_DEVICE("opencl_11_device"), OPENCL_12_DEVICE("opencl_12_device"),

    // wrapper settings
    PRE_BENCHMARK_COMMAND_BINARY("pre_benchmark_command_binary"),
    /**
     * Wrapper settings come in seven pairs, a _binary key and a matching _arguments key, for the
     * pre-benchmark, post-benchmark, pre-pass, pre-init, pre-work, post-work and workload-wrapper
     * steps; the enum only names them and holds no link between the two halves of a pair.
     */
    PRE_BENCHMARK_COMMAND_ARGUMENTS("pre_benchmark_command_arguments"),
    POST_BENCHMARK_COMMAND_BINARY("post_benchmark_command_binary"),
    POST_BENCHMARK_COMMAND_ARGUMENTS("post_benchmark_command_arguments"),
    PRE_PASS_COMMAND_BINARY("pre_pass_command_binary"),
    PRE_PASS_COMMAND_ARGUMENTS("pre_pass_command_arguments"),
    PRE_INIT_COMMAND_BINARY("pre_init_command_binary"),
    PRE_INIT_COMMAND_ARGUMENTS("pre_init_command_arguments"),
    PRE_WORK_COMMAND_BINARY("pre_work_command_binary"),
    PRE_WORK_COMMAND_ARGUMENTS("pre_work_command_arguments"),
    POST_WORK_COMMAND_BINARY("post_work_command_binary"),
    POST_WORK_COMMAND_ARGUMENTS("post_work_command_arguments"),
    WORKLOAD_WRAPPER_BINARY("workload_wrapper_binary"),
    WORKLOAD_WRAPPER_ARGUMENTS("workload_wrapper_arguments"),
    // wrapper settings end.....

    STORAGE_TECH("storage_tech"), REPEAT_COUNT("repeat_count"), DEBUG_SLEEP("debug_sleep"), STORAGE_IDLE_COMPRESSION(
            "storage_idle_compression"), WINDOW_LOCK("window_lock"), PRE_WORK_SLEEP(
                    "pre_work_sleep"), RUN_TIME("run_time"), RUN_MODE(
                            "run_mode"), COMPUTE_MODE("compute_mode"), BENCHMARK_RUN_ID(
                                    "benchmark_run_id"), INSTALL_ID("install_id"), VERBOSE_LOG(
                                            "verbose_log"), BUFFERED_LOG("buffered_log"), WORKLOAD_FILE_LOG(
                                                    "workload_file_log"), ENABLE_SYSTEMINFO_COLLECT(
                                                            "enable_systeminfo_collect"), ENABLE_SYSTEMINFO_MONITOR(
                                                                    "enable_systeminfo_monitor"), SYSTEMINFO_MONITOR_INTERVAL(
                                                                            "systemInfo_monitor_interval"),

    /**
     * The constant just above, SYSTEMINFO_MONITOR_INTERVAL, has key systemInfo_monitor_interval
     * with a capital I; matching is case-sensitive, so systeminfo_monitor_interval resolves to
     * UNKNOWN. The battery keys here follow the plain lower-case pattern.
     */
    SIMULATE_BATTERY("simulate_battery"), INITIAL_BATTERY_CHARGE(
            "initial_battery_charge"), TARGET_BATTERY_CHARGE(
                    "target_battery_charge"),

    /**
     * Cache flushing uses the same binary-and-arguments pairing as the wrapper keys, with an
     * enable key beside it.
     */
    ENABLE_CACHE_FLUSH("enable_cache_flush"), CACHE_FLUSH_COMMAND_BINARY(
            "cache_flush_command_binary"), CACHE_FLUSH_COMMAND_ARGUMENTS(
                    "cache_flush_command_arguments"),

    /**
     * These keys resolve like any other; get logs its argument only when nothing matches, so a
     * matching key such as license_key is never written to the log by get.
     */
    WRITE_SET_XML_PATH("write_set_xml_path"), WRITE_BENCHMARK_RUN_XML_PATH("write_benchmark_run_xml_path"), LICENSE_KEY(
            "license_key"),

    @Deprecated
    DATA_FILE_PATH_1("data_file_path_1"), @Deprecated DATA_FILE_PATH_2(
            "data_file_path_2"), DATA_ROOT_PATH("data_root_path"), CONFIG_XML_PATH("config_xml_path"),

    /**
     * The enum records only a key for each of these rendering settings, with no default, type or
     * range for its value.
     */
    BLOOM("bloom"), DEPTH_FOG("depth_fog"), MOTION_BLUR("motion_blur"), TRILINEAR_FILTERING(
            "trilinear_filtering"), QUALITY_TEXTURES(
                    "quality_textures"), QUALITY_POST_PROCESSING("quality_post_processing"), CULLING_ENABLED(
                            "culling_enabled"), DRAWING_ENABLED("drawing_enabled"), FORCE_SINGLE_THREAD(
                                    "force_single_thread"), THREAD_COUNT(
                                            "thread_count"), DISABLE_LOADING_SCREEN(
                                                    "disable_loading_screen"), FRAME_OUTPUT_FIXED_FPS(
                                                            "frame_output_fixed_fps"), DISABLE_PARTICLES(
                                                                    "disable_particles"), DISABLE_FRUSTUM_LIGHT_SHADERS(
                                                                            "disable_frustum_light_shaders"), GLES_VERSION(
                                                                                    "gles_version"),

    LOOP_BMRUN_FIXED_PASSES("loop_bmrun_fixed_passes"), LOOP_BMRUN_INDEFINITELY(
            "loop_bmrun_indefinitely"), @Deprecated LOOP("loop"), @Deprecated LOOPING(
                    "looping"), @Deprecated LOOP_COUNT("loop_count"),

    WATERMARK("watermark"), RENDERING_RESOLUTION_WIDTH("rendering_resolution_width"), LOADING_SCREEN_ENABLED(
            "loading_screen_enabled"), EGL_MSAA("egl_msaa"), EGL_COLOR_BPP(
                    "egl_color_bpp"), EGL_DEPTH_BPP("egl_depth_bpp"), FIRST_FRAME(
                            "first_frame"), FRAME_COUNT("frame_count"), OFFSCREEN_MODE("offscreen_mode"), FIXED_FPS(
                                    "fixed_fps"), IMAGE_DUMP_PATH("image_dump_path"), FPS_LOG_INTERVAL(
                                            "fps_log_interval"), IMAGE_DUMP_TIMES("image_dump_times"), SPEED_RUN(
                                                    "speed_run"), TIMELINE_FIXED_FPS(
                                                            "timeline_fixed_fps"), BATTERY_TEST_RELATIVE_LEVEL(
                                                                    "battery_test_relative_level"), BATTERY_TEST_START_LEVEL(
                                                                            "battery_test_start_level"), BATTERY_TEST_STOP_LEVEL(
                                                                                    "battery_test_stop_level"),

    /**
     * <b>DEPRECATED</b>: This is deprecated.
     */
    @Deprecated SHOW_ERROR_DIALOG("show_error_dialog"),

    ROBUST_RUN("robust_run"),

    /**
     * This group ends with the semicolon that closes the constant list; new constants go before
     * it, and fields or methods only after it.
     */
    RESOURCE_DIRECTORY("resource_directory"), SAVE_LOGCAT_LOG_IN_RESULT(
            "save_logcat_log_in_result"), PROGRESS_SCREEN_DELAY_MS(
                    "progress_screen_delay_ms"), FPS_RESULT_TYPE("fps_result_type"), WORKLOAD_RESOURCE_ROOT(
                            "workload_resource_root"), DLC_NAME("dlc_name"), WORKLOAD_PROGRESS_START(
                                    "workload_progress_start"), WORKLOAD_PROGRESS_END(
                                            "workload_progress_end"), MONITORING_DATA_FOLDER(
                                                    "monitoring_data_folder"), UX_DAT_PATH(
                                                            "ux_dat_path"), LOADING_BADGE_PATH(
                                                                    "loading_badge_path");

    /**
     * Static fields of an enum are initialized only after every constant has been constructed, so
     * this logger is still null while the constructor runs; the constructor must not log, whereas
     * get runs later and can use it.
     */
    private static final Logger log = LoggerFactory.getLogger(SettingType.class);

    /**
     * Holds the text key, which differs from Enum.name(): for ENABLE_AUDIO, name() gives
     * ENABLE_AUDIO while getName() gives enable_audio. It is final and set once per constant.
     */
    private final String name;

    /**
     * Returns the key exactly as declared, including its case and any whitespace, which is the
     * form get compares against.
     */
    public String getName() {
        return name;
    }

    /**
     * Enum constructors are implicitly private, so a constant's key can come only from its
     * declaration; a null key would be stored and would then make get throw a NullPointerException
     * when the loop reached that constant.
     */
    SettingType(final String n) {
        name = n;
    }

    /** Get a SettingType with given name, or UNKNOWN if none matches. */
    public static SettingType get(final String name) {
        // values() returns a new copy of the constant array on each call, so every lookup
        // allocates and scans linearly, and a key near the end such as loading_badge_path is
        // compared with every constant before it.
        for (final SettingType type : values()) {
            // The comparison is exact and case-sensitive and is called on the stored key rather
            // than the argument, so a null argument matches nothing and ends at UNKNOWN instead of
            // throwing; enable_audio matches, but Enable_Audio or enable_audio with a trailing
            // space does not.
            if (type.getName().equals(name)) {
                // Returning at the first match means that, should keys ever repeat, the earlier
                // constant hides the later one.
                return type;
            }
        }
        // Reached only when no key matched, including null input; at debug level a miss stays
        // silent unless debug output is on for this class.
        log.debug("SettingType not found with name: {}", name);
        // Callers cannot tell a miss from get("unknown"), because both return UNKNOWN, so they
        // must check the input key themselves when that difference matters.
        return SettingType.UNKNOWN;
    }
}
