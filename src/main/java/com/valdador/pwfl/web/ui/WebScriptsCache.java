/*
 * Holds processed script groups for the wro filter in a Guava cache bounded by total byte weight.
 * It is bypassed whenever the current request carries the debug parameter, so debug responses are
 * neither served from the cache nor stored in it. The registry calls invalidate when a fragment's
 * scripts change.
 */
package com.valdador.pwfl.web.ui;

import com.google.common.base.Charsets;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.google.common.cache.Weigher;

import org.springframework.stereotype.Component;

import ro.isdc.wro.cache.CacheKey;
import ro.isdc.wro.cache.CacheStrategy;
import ro.isdc.wro.cache.CacheValue;

@Component
class WebScriptsCache implements CacheStrategy<CacheKey, CacheValue> {
	
    /** 20 MB */
    private static final long MAX_SIZE = 20 * 1024 * 1024;
	
    /**
     * Eviction starts once the summed weights from ScriptWeighter exceed MAX_SIZE. Both gzipped
     * and raw bytes count toward that total.
     */
    private final Cache<CacheKey, CacheValue> cache = CacheBuilder.newBuilder()
            .maximumWeight(MAX_SIZE)
            .weigher(new ScriptWeighter())
            .removalListener(new RemovalListener<CacheKey, CacheValue>() {
                @Override
                public void onRemoval(RemovalNotification<CacheKey, CacheValue> notification) {
                    notification.toString();
                }
            })
            .build();

    public void invalidate(CacheKey key) {
        this.cache.invalidate(key);
    }

    @Override
    public CacheValue get(CacheKey key) {
        // Returning null in debug mode makes wro treat the lookup as a miss and rebuild the group
        // for this request.
        if (DebugMode.isDebug()) {
            return null;
        } else {
            return cache.getIfPresent(key);
        }
    }

    @Override
    public void put(CacheKey key, CacheValue value) {
        if (!DebugMode.isDebug()) {
            cache.put(key, value);
        }
    }

    @Override
    public void clear() {
        cache.invalidateAll();
    }

    @Override
    public void destroy() {
        cache.invalidateAll();
        cache.cleanUp();
    }

    private static class ScriptWeighter implements Weigher<CacheKey, CacheValue> {
        @Override
        public int weigh(CacheKey key, CacheValue value) {
            // Weight is the byte count of the gzipped copy, when one exists, plus the UTF-8
            // encoding of the raw text. For example, 300 KB raw and 60 KB gzipped weighs 360 KB
            // toward the 20 MB limit.
            int size = 0;

            // gzipped content size
            size += value.getGzippedContent() != null ? value.getGzippedContent().length : 0;

            // raw content size in bytes
            size += value.getRawContent().getBytes(Charsets.UTF_8).length;

            return size;
        }
    }

}
