/*
 * Empty class with no fields or methods.
 */
package com.zalbenex.ezguard_android.data_structions;

public class NewQuessionarieSubmitAnswer
{
}
