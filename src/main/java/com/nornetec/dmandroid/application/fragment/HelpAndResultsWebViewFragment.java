/*
 * A fragment that adds nothing to the DetailsWebViewFragment it extends.
 */
package com.nornetec.dmandroid.application.fragment;

import com.nornetec.booga.application.fragment.DetailsWebViewFragment;

public class HelpAndResultsWebViewFragment extends DetailsWebViewFragment {
}
