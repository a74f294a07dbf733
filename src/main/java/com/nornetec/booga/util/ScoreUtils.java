/*
 * Formats benchmark scores as strings and maps a stored result to a JSON object. The object holds
 * string scores, a boolean settings flag, version fields and a formatted date. All three methods
 * are deprecated.
 */
package com.nornetec.booga.util;

import com.nornetec.arielle.util.FormatUtil;
import com.nornetec.booga.application.model.BenchmarkResultDbEntry;

import java.text.SimpleDateFormat;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScoreUtils {
	private static final Logger log = LoggerFactory.getLogger(ScoreUtils.class);
	
	@Deprecated
	public static String formatSubScore(double subScore) {
		return FormatUtil.toPlainString(subScore);
	}

	/**
	 * Math.round rounds half up, so 1234.5 becomes 1235 and 1234.4 becomes 1234.
	 */
	@Deprecated
	public static String formatScore(double score) {
		// score does not use decimal places
		return FormatUtil.toIntegerString(Math.round(score));
	}

	@Deprecated
	public static JSONObject mapResultToJson(BenchmarkResultDbEntry result) {
		JSONObject jsonResult = new JSONObject();
		// Any exception, including one from a getter, stops filling and is logged; the returned
		// object then holds only the keys set before the failure.
		try {
			jsonResult.put("id", String.valueOf(result.getId()));
			jsonResult.put("score", formatScore(result.getMarkScore()));
			jsonResult.put("graphics_score", formatScore(result.getGraphicsScore()));
			jsonResult.put("physics_score", formatScore(result.getPhysicsScore()));
			jsonResult.put("demo_fps", formatSubScore(result.getDemoFps()));
			jsonResult.put("gt1_fps", formatSubScore(result.getGt1Fps()));
			jsonResult.put("gt2_fps", formatSubScore(result.getGt2Fps()));
			jsonResult.put("physics_fps", formatSubScore(result.getPhysicsFps()));
			
			jsonResult.put("default_settings", result.isDefaultSettingsUsed());
			jsonResult.put("benchmark_test", result.getResult().getTestAndPresetType().getJavaConstantName());
			jsonResult.put("os", result.getAndroidVersion());
			jsonResult.put("benchmark_version", result.getTestVersion());
	        // Day.month.year and 24-hour time, rendered in the default time zone and locale of
	        // this SimpleDateFormat.
	        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm");
			jsonResult.put("date", df.format(result.getUtcDate()));
		} catch (Exception e) {
			log.error("Error converting result to JSON object", e);
		}

		return jsonResult;
	}
}
