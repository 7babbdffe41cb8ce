/*
 * Declares an empty public class with no fields or methods.
 */
package com.zalbenex.ezguard_android;

public class FormsAnswersWithFiles {
}
