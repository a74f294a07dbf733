/*
 * Formats a state machine transition as text in the form [source--(trigger)-->destination].
 */
package com.nornetec.arielle.fsmutil;

import com.github.oxo42.stateless4j.transitions.Transition;

public class TransitionUtil {
	public static String toString(Transition<?, ?> t) {
		return "[" + t.getSource() + "--(" + t.getTrigger() + ")-->" + t.getDestination() + "]";
	}
}
