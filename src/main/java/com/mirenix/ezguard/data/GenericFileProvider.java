package com.mirenix.ezguard.data;

/**
 * Generic implementation of FileProvider
 */
public class GenericFileProvider extends androidx.core.content.FileProvider {
}
