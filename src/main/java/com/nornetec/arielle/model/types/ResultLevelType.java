package com.nornetec.arielle.model.types;

/**
 * The level of a result in a run's result tree, from overall scores down to secondary details.
 * Each constant's comment says what it maps to in the UI.
 */
public enum ResultLevelType {
	/**
	 * Used when no value can be found or is irrelevant
	 *
	 */
	UNKNOWN,
	
	/**
	 * The overall score of 3DMark will be assigned this type.
	 *
	 */
	OVERALL,
	
	/**
	 * Estimate of GFX/CPU and their relationship
	 * assigned this type.
	 * result_name = "Overall Gfx/Cpu" 
	 */
	COMPLEMENTARY_OVERALL,
	
	/**
	 *  Used for representing data of a data-only passed component test.
	 *  Should have tst set and test_order equal to first test order of udr. As no pass info is available, can be only single pass here.
	 *  
	 *  Corresponds to Ui test with no chapters
	 */
	TEST_OVERALL_SINGLE_PASS,
	
	/**
	 * Used for abstracting high-level component score (like Physics from 3DMarkVantage).
	 * 
	 * Corresponds to UI tests group and FPS test.
	 */
	COMPONENT_TEST,

	/**
	 * Corresponds to Ui test group with single pass
	 *
	 */
	COMPONENT_TEST_SINGLE_PASS,
	
	/**
	 * Used for a sub-test.
	 * Scoreless items used for scoreboard will also be assigned this type.
	 * 
	 * Any UI test _except_ the _last_ one, whether it comes at the end of a group or not.
	 */
	TEST_PART,
	
	/**
	 * For situations where we only have a complement as a result (like being able to only compare SBP gfx and cpu), this result type exists.
	 * 
	 * Actual root component of complement as tag/attribute in udr, but set as top-level result.
	 */
	COMPLEMENTARY,
	
	/**
	 * Typically a SLI results under the single GPU results.
	 * 
	 * 		result_name = "SLI Results"
	 * 		subtests = { GT1, GT2, GT3, GT4}
	 */
	TEST_PART_COMPLEMENTARY,
	
	/**
	 * Typically under the previous types of results, needs to be understood in the correct context. 
	 * 
	 * 		result_name = seen on TestScoreItem/@subtest
	 * 		subtests = { }
	 * 
	 * Corresponds to Ui scoreboard items, chart labels, chart values.
	 * 
	 * Used for result details 
	 */
	TEST_SECONDARY,

}
