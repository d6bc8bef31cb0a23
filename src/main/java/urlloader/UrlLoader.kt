package urlloader

import app.data.CompositeHandler
import loader.DataLoader

/** [cache] is a kind-10 handler holding the URL cache. */
class UrlLoader(val cache: CompositeHandler) : DataLoader
