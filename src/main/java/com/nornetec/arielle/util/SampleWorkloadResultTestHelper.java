/*
 * Builds a fake WorkloadResult with status OK for tests. It first adds a "start_time" custom item,
 * then one typed item with value 1 for each result type of the given workload, then an "end_time"
 * custom item. The web browsing branch adds 10 typed items, photo editing adds 29, video playback
 * adds 3 and writing adds 6. Any other workload type gets only the two time items. The public
 * constants expose figures that callers can compare against this sample data.
 */
package com.nornetec.arielle.util;

import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.WorkloadResult;
import com.nornetec.arielle.model.impl.CustomWorkloadResultItem;
import com.nornetec.arielle.model.impl.TypedWorkloadResultItem;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.WorkloadType;

public class SampleWorkloadResultTestHelper {

	public static final int PCMA_WORK_SCORE_FOR_SAMPLE_DATA = 405360;
	/**
	 * Matches the 10 typed items added in the PCMA_WEB_BROWSING branch, so adding or removing an
	 * item there means changing this value too.
	 */
	public static final int PCMA_WEB_BROWSING_RESULT_COUNT = 10;

	public static WorkloadResult generateSampleWorkloadResult(int id, WorkloadType type) {
		// Start and end come from two separate System.nanoTime() reads widened to double. The end
		// is the second read plus 20,000, so the end always exceeds the start by at least 20,000.
		return generateSampleWorkloadResult(id, type, System.nanoTime(), System.nanoTime() + 20_000);
	}

	public static WorkloadResult generateSampleWorkloadResult(int id, WorkloadType type, double startTime, double endTime) {
		// Every sample result carries the caller's id and Status.OK, whatever the workload type.
		WorkloadResult result = new WorkloadResult(id, Status.OK);
		// Adding start_time before the switch and end_time after it places the typed items between
		// the two time items.
		result.addSecondaryResultItem(new CustomWorkloadResultItem("start_time", "s", startTime));
		switch (type) {
			case PCMA_WEB_BROWSING:
				// Each typed item uses value 1, so a test summing the items of one branch gets
				// that branch's item count, for example 10 here.
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_WEB_FROSTYMART_ITEM_ANIMATION_FRAMERATE, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_WEB_FROSTYMART_ITEM_CAROUSEL_FRAMERATE, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_WEB_FROSTYMART_ITEM_SCROLL_FRAMERATE, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_WEB_FROSTYPIN_ADD_ANIMATION_FRAMERATE, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_WEB_FROSTYPIN_OPEN_ITEM_FRAMERATE, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_WEB_FROSTYPIN_ITEM_SCROLL_FRAMERATE, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_WEB_FROSTYPIN_WRITE_SEARCH_TIME, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_WEB_FROSTYPIN_RENDER_ITEMS_TIME, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_WEB_FROSTYPIN_OPEN_SEARCH_TIME, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_WEB_FROSTYPIN_ADD_ITEM_TIME, 1));
				break;
			// This branch adds 29 items. Besides the plain filters, it includes the load, save,
			// display and fetch steps and the _RS and _JAVA variants.
			case PCMA_PHOTO_EDITING:
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_PHOTO_EDITING_AUTOFIX, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_PHOTO_EDITING_CONTRAST, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_PHOTO_EDITING_CROSSPROCESS, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_PHOTO_EDITING_DOCUMENTARY, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_PHOTO_EDITING_FILLLIGHT, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_PHOTO_EDITING_FISHEYE, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_PHOTO_EDITING_FLIP, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_PHOTO_EDITING_GRAIN, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_PHOTO_EDITING_GRAYSCALE, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_PHOTO_EDITING_LOMOISH, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_PHOTO_EDITING_ROTATE, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_PHOTO_EDITING_SATURATE, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_PHOTO_EDITING_SHARPEN, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_PHOTO_EDITING_TEMPERATURE, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_PHOTO_EDITING_RED_EYE_FACE_DETECT, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_PHOTO_EDITING_RED_EYE, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_PHOTO_EDITING_LOAD, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_PHOTO_EDITING_SAVE, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_PHOTO_EDITING_DISPLAY, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_PHOTO_EDITING_FETCH, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_PHOTO_EDITING_BLUR_RS, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_PHOTO_EDITING_EMBOSS_RS, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_PHOTO_EDITING_SHARPEN_RS, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_PHOTO_EDITING_CROP_JAVA, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_PHOTO_EDITING_EXPOSURE_JAVA, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_PHOTO_EDITING_FLIP_JAVA, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_PHOTO_EDITING_RGBADJUST_JAVA, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_PHOTO_EDITING_ROTATE_JAVA, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_PHOTO_EDITING_CONTRAST_JAVA, 1));
				break;
			// The video playback branch adds 3 items: loading time, framerate and seek time.
			case PCMA_VIDEO_PLAYBACK:
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_VIDEO_PLAYBACK_LOADING_TIME, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_VIDEO_PLAYBACK_FRAMERATE, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_VIDEO_PLAYBACK_SEEK_TIME, 1));
				break;
			// The writing branch adds 6 items covering load, save, typing, the copy/cut-and-paste
			// actions and inserting pictures.
			case PCMA_WRITING:
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_WRITING_LOAD, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_WRITING_COPY_PASTE, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_WRITING_SAVE, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_WRITING_CUT_PASTE, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_WRITING_TYPE_TEXT, 1));
				result.addSecondaryResultItem(new TypedWorkloadResultItem(ResultType.PCMA_WRITING_INSERT_PICTURES, 1));
				break;
			// Workload types without a case fall through here, and their result holds only the
			// start_time and end_time items.
			default:
				break;
		}
		// The caller's endTime is stored unchanged; nothing checks that it is later than
		// startTime.
		result.addSecondaryResultItem(new CustomWorkloadResultItem("end_time", "s", endTime));
		return result;
	}

}
