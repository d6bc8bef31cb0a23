/*
 * Declares the loader types: a registry, factories that build DataLoaders from it, kind-tagged
 * openers and loaders, and an LruCache.
 */
package loader

import android.util.LruCache

class LoaderRegistry

interface DataLoader

interface LoaderFactory {
    fun build(registry: LoaderRegistry): DataLoader
}

class DataOpener(val kind: Int)

class ModelDataLoader(val kind: Int, val opener: DataOpener) : DataLoader

class LoaderLruCache(size: Long) : LruCache<Any, Any>(size.toInt())
