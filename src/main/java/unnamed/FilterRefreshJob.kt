/*
 * Rebuilds the set of blocked ids from all configured filter lists and publishes the merged set,
 * its size, a new version and per-list progress through the manager's state values. Each list is
 * either fetched from the network or loaded from its cached file, one after another on the IO
 * dispatcher.
 */
package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FilterRefreshJob(
    private val viewModel: BlocklistManager,
    private val force: Boolean
) {
    suspend fun invoke(): Boolean {
        // While a pass is already running, this returns the current loaded state without starting
        // another pass.
        if (viewModel.refreshing.value) return viewModel.loadedState.value
        // With no lists there is nothing to merge, so the result counts as loaded.
        if (viewModel.filterLists.isEmpty()) {
            viewModel.loadedState.value = true
            return true
        }

        viewModel.refreshing.value = true
        viewModel.progress.value = ValuePair(0, viewModel.filterLists.size)

        val completedCount = AtomicInteger(0)
        val fetchedCount = ProgressCounter()
        val collectedIds = HashSet<String>()

        try {
            for (list in viewModel.filterLists) {
                val exists = viewModel.cache.fileFor(list.id).exists()
                // A cached copy younger than 24 hours is reused unless a refresh is forced
                val needsNetwork = !exists || force ||
                    (System.currentTimeMillis() - (synchronized(viewModel.cache.lock) { viewModel.cache.entries()[list.url] }?.timestamp ?: 0L)) / 3_600_000L >= 24
                // A missing cache entry counts as timestamp 0, so its age is far past 24 hours and
                // the list is fetched. A failed fetch falls back to the cached file when one
                // exists, and only successful fetches increment fetchedCount.
                val ids = if (needsNetwork) {
                    withContext(Dispatchers.IO) {
                        FilterListFetcher(list, viewModel).fetch()
                    }?.also { fetchedCount.count++ } ?: if (exists) {
                        withContext(Dispatchers.IO) {
                            FilterCacheLoader(viewModel.cache, list).load()
                        }
                    } else null
                } else {
                    withContext(Dispatchers.IO) {
                        FilterCacheLoader(viewModel.cache, list).load()
                    }
                }

                // A list that yields nothing leaves collectedIds unchanged, but it still advances
                // progress.
                if (ids != null) {
                    viewModel.merge(ids, collectedIds)
                }
                val count = completedCount.incrementAndGet()
                viewModel.progress.value = ValuePair(count, viewModel.filterLists.size)
            }

            viewModel.blockedDomains = collectedIds
            viewModel.versionState.value = viewModel.version.incrementAndGet()
            viewModel.domainCountState.value = collectedIds.size
            // The pass succeeds only if at least one id was collected.
            val success = collectedIds.isNotEmpty()
            viewModel.loadedState.value = success
            return success
        } finally {
            // The finally block resets this flag and the progress even when a fetch or load
            // throws, so later calls are not blocked.
            viewModel.refreshing.value = false
            viewModel.progress.value = null
        }
    }
}
