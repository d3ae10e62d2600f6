/*
 * Derives cache size limits: a quarter of the runtime's maximum heap for the memory cache, and a
 * fixed 40 MiB for the disk cache.
 */
package com.midevex.android.configs;

public class ConfigConstants {

    private static final int MAX_HEAP_SIZE = (int) Runtime.getRuntime().maxMemory();

    public static final int MAX_MEMORY_CACHE_SIZE = MAX_HEAP_SIZE / 4;

    public static final int MAX_DISK_CACHE_SIZE = 40 * 1024 * 1024;

}
