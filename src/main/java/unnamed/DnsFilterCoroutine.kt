/*
 * Packs many small suspend bodies into one class: stateId picks the body, target holds the object
 * that body works on, and label records where a suspended body resumes. A caller invokes an
 * instance with a value and a continuation. invoke asks create for a fresh instance, bound either
 * to that value or to this instance's target, and then starts it with Unit. invokeSuspend switches
 * first on stateId and then on label. Each step sets label before a suspending call and returns
 * COROUTINE_SUSPENDED when that call suspends, so the next resume re-enters at the matching label.
 */
package unnamed

import com.deatrg.dnsfilter.ServiceLocator
import com.deatrg.dnsfilter.domain.model.DnsStatistics
import com.deatrg.dnsfilter.domain.model.FilterList
import com.deatrg.dnsfilter.service.DnsVpnService

import java.util.HashSet

/**
 * One instance serves as a template for a body; each invoke runs on a copy made by create, so the
 * template's own label stays at zero and it can be invoked again.
 */
class DnsFilterCoroutine : SuspendLambdaBase, SuspendAction {
    @JvmField
    var label: Int = 0

    @JvmField
    val stateId: Int

    @JvmField
    var target: Any? = null

    /**
     * Arity is fixed at 2 here, matching the two-argument invoke; create uses this form to carry
     * an existing target into the copy.
     */
    constructor(target: Any?, completion: SuspendContinuation?, stateId: Int) : super(2, completion) {
        this.stateId = stateId
        this.target = target
    }

    /**
     * Leaves target null; create uses this form for state 0, which sets target right after, and
     * for state 2, which needs no receiver until it runs.
     */
    constructor(arity: Int, completion: SuspendContinuation?, stateId: Int) : super(arity, completion) {
        this.stateId = stateId
    }

    /**
     * value becomes the new instance's target only for state 0; every other state ignores it and
     * reuses this instance's target.
     */
    override fun invoke(value: Any?, completion: Any?): Any? {
        val suspended = SuspendMarker.COROUTINE_SUSPENDED
        val unit = UnitValue.INSTANCE
        // For states outside 0, 3 and 9, the body's own return value passes straight back, for
        // example the callback result of state 10.
        when (stateId) {
            // These bodies loop forever, so the caller always sees a suspension
            0, 3, 9 -> {
                (create(completion as SuspendContinuation?, value) as DnsFilterCoroutine).invokeSuspend(unit)
                return suspended
            }
            else -> return (create(completion as SuspendContinuation?, value) as DnsFilterCoroutine).invokeSuspend(unit)
        }
    }

    /**
     * The casts throw if target is null or of another type, so the template must hold the right
     * receiver before invoke is called.
     */
    override fun create(completion: SuspendContinuation?, value: Any?): SuspendContinuation {
        when (stateId) {
            0 -> {
                val coroutine = DnsFilterCoroutine(2, completion, 0)
                coroutine.target = value
                return coroutine
            }
            1 -> return DnsFilterCoroutine(target as FlowObserver, completion, 1)
            2 -> return DnsFilterCoroutine(2, completion, 2)
            3 -> return DnsFilterCoroutine(target as PeriodicWorker, completion, 3)
            4 -> return DnsFilterCoroutine(target as PreferencesOwner, completion, 4)
            5 -> return DnsFilterCoroutine(target as DnsVpnService, completion, 5)
            6 -> return DnsFilterCoroutine(target as BlocklistManager, completion, 6)
            7 -> return DnsFilterCoroutine(target as TaskOwner, completion, 7)
            8 -> return DnsFilterCoroutine(target as PendingWork, completion, 8)
            9 -> return DnsFilterCoroutine(target as MagnifierNode, completion, 9)
            10 -> return DnsFilterCoroutine(target as TimeCallback, completion, 10)
            11 -> return DnsFilterCoroutine(target as RefreshTask, completion, 11)
            12 -> return DnsFilterCoroutine(target as DnsStatsTracker, completion, 12)
            13 -> return DnsFilterCoroutine(target as ActionRunner, completion, 13)
            else -> return DnsFilterCoroutine(target as ScopedWorker, completion, 14)
        }
    }

    /**
     * Every label branch first passes the resumed result through ResultUtils.throwOnFailure, so no
     * work runs on a failed resume.
     */
    override fun invokeSuspend(result: Any?): Any? {
        val suspended = SuspendMarker.COROUTINE_SUSPENDED
        when (stateId) {
            0 -> {
                val emitter = target as FlowEmitter
                when (label) {
                    0 -> ResultUtils.throwOnFailure(result)
                    // Resumed after emit, so the next step is the one-second wait; label 2 makes
                    // the following resume enter the loop and emit again.
                    1 -> {
                        ResultUtils.throwOnFailure(result)
                        target = emitter
                        label = 2
                        if (DelayUtils.delay(1000L, this) === suspended) return suspended
                    }
                    2 -> ResultUtils.throwOnFailure(result)
                    else -> {
                        ErrorUtils.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // Emits a tick every second
                while (true) {
                    // target is rewritten before each suspension so the emitter cast at the top of
                    // this branch still works on resume; labels alternate 1 after emit and 2 after
                    // delay.
                    target = emitter
                    label = 1
                    // Breaking out returns the suspension marker; the loop only continues when
                    // emit or delay finished without suspending.
                    if (emitter.emit(UnitValue.INSTANCE, this) === suspended) break
                    target = emitter
                    label = 2
                    if (DelayUtils.delay(1000L, this) === suspended) break
                }
                return suspended
            }
            1 -> {
                val observer = target as FlowObserver
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        val first = ObjectHolder()
                        val second = ObjectHolder()
                        val third = ObjectHolder()
                        // The three empty holders are shared with the collector, together with the
                        // observer; the body finishes with Unit only once collect returns.
                        val flow = observer.source.flow()
                        val collector = RefCollector(first, second, third, observer, 2)
                        label = 1
                        if (flow.collect(collector, this) === suspended) return suspended
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    else -> {
                        ErrorUtils.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return UnitValue.INSTANCE
            }
            2 -> {
                val unit = UnitValue.INSTANCE
                val preferences: PreferencesManager
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        // Runs two dataStore updates in order: first with edit mode 1, then with
                        // edit mode 0. The second starts only after the first completes.
                        preferences = ServiceLocator.providePreferencesManager()
                        // Kept in target across the first update so the label 1 resume can recover
                        // the same manager.
                        target = preferences
                        label = 1
                        val store = preferences.dataStore
                        val edit = PreferenceEditTask(preferences, null, 1)
                        if (store.updateData(StateCopyTask(edit, null, 1), this) === suspended) return suspended
                    }
                    1 -> {
                        preferences = target as PreferencesManager
                        ResultUtils.throwOnFailure(result)
                    }
                    2 -> {
                        ResultUtils.throwOnFailure(result)
                        return unit
                    }
                    else -> {
                        ErrorUtils.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // Cleared before the second update because nothing after it needs the manager;
                // label 2 just returns Unit.
                target = null
                label = 2
                val store = preferences.dataStore
                val edit = PreferenceEditTask(preferences, null, 0)
                if (store.updateData(StateCopyTask(edit, null, 1), this) === suspended) return suspended
                return unit
            }
            3 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        label = 1
                        // The first wait comes before any tick, so tick runs ten minutes after
                        // start rather than at once.
                        if (DelayUtils.delay(600000L, this) === suspended) return suspended
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    else -> {
                        ErrorUtils.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // Runs the periodic work every ten minutes
                while (true) {
                    (target as PeriodicWorker).tick(System.currentTimeMillis())
                    label = 1
                    if (DelayUtils.delay(600000L, this) === suspended) break
                }
                return suspended
            }
            4 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        val repository = (target as PreferencesOwner).repository
                        label = 1
                        val manager = repository.manager
                        // Replaces the stored preferences with PreferencesManager.defaults();
                        // completes with Unit once write returns.
                        if (manager.write(PreferencesManager.defaults(), this) === suspended) return suspended
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    else -> {
                        ErrorUtils.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return UnitValue.INSTANCE
            }
            5 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        val service = target as DnsVpnService
                        label = 1
                        // Completes only when runDnsLoop returns; while the loop runs, this body
                        // stays suspended at label 1.
                        if (service.runDnsLoop(this) === suspended) return suspended
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    else -> {
                        ErrorUtils.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return UnitValue.INSTANCE
            }
            6 -> {
                val loaded: Any?
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        val manager = target as BlocklistManager
                        val lists = manager.filterLists
                        label = 1
                        // On resume the loaded map arrives as result, which is why label 1 takes
                        // it from there instead of from this call.
                        loaded = BlocklistManager.loadDomains(manager, lists, this)
                        if (loaded === suspended) return suspended
                    }
                    1 -> {
                        ResultUtils.throwOnFailure(result)
                        loaded = result
                    }
                    else -> {
                        ErrorUtils.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                @Suppress("UNCHECKED_CAST")
                val domainsByList = loaded as Map<FilterList, Set<String>>
                // Sums list sizes to size the set up front, with a floor of 1000. For example,
                // lists of 300 and 200 domains give capacity 1000, while 5000 and 800 give 5800.
                var total = 0
                for (domains in domainsByList.values) {
                    total += domains.size
                }
                val blocked = HashSet<String>(if (total < 1000) 1000 else total)
                val manager = target as BlocklistManager
                // filterLists is read again after loading, so iteration follows its current value.
                // Map entries for lists not in it are ignored, and lists with no entry are
                // skipped.
                for (filter in manager.filterLists) {
                    val domains = domainsByList[filter]
                    if (domains != null) {
                        for (domain in domains) {
                            // Wildcard entries are left out of the exact-match set
                            if (!StringUtils.startsWith(domain, "*")) {
                                // A domain present in several lists is stored once, so the
                                // published count can be lower than total.
                                blocked.add(domain)
                            }
                        }
                    }
                }
                // The whole set is replaced rather than edited in place, and only then are the
                // counters published.
                manager.blockedDomains = blocked
                // The version comes from an atomic increment, so two rebuilds never publish the
                // same number.
                manager.versionState.value = manager.version.incrementAndGet()
                manager.domainCountState.value = blocked.size
                // loadedState is false when every list was empty or held only wildcard entries.
                manager.loadedState.value = !blocked.isEmpty()
                return UnitValue.INSTANCE
            }
            7 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        val task = (target as TaskOwner).task
                        label = 1
                        // Completes with Unit once the owner's task has finished executing.
                        if (task.execute(this) === suspended) return suspended
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    else -> {
                        ErrorUtils.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return UnitValue.INSTANCE
            }
            8 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        val work = target as PendingWork
                        label = 1
                        // Runs the pending work with a null second argument and completes with
                        // Unit when it returns.
                        if (WorkRunner.run(work, null, this) === suspended) return suspended
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    else -> {
                        ErrorUtils.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return UnitValue.INSTANCE
            }
            9 -> {
                val node = target as MagnifierNode
                // Decides whether to wait for a request before the frame step. A fresh start
                // (label 0) and a resume after a frame (label 2) wait for a request first; a
                // resume after a request (label 1) goes straight to the frame wait.
                var receiveFirst = true
                when (label) {
                    0 -> ResultUtils.throwOnFailure(result)
                    1 -> {
                        ResultUtils.throwOnFailure(result)
                        receiveFirst = false
                    }
                    2 -> {
                        ResultUtils.throwOnFailure(result)
                        // Finishes the update that a frame-wait suspension interrupted; this
                        // matches the non-suspended path inside the loop.
                        val magnifier = node.magnifier
                        if (magnifier != null) {
                            magnifier.delegate.update()
                        }
                    }
                    else -> {
                        ErrorUtils.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                if (receiveFirst) {
                    val requests = node.frameRequests
                    if (requests != null) {
                        label = 1
                        // Waits for the next signal on frameRequests; if the channel is null, the
                        // wait is skipped.
                        if (SignalChannel.receive(requests, this) === suspended) return suspended
                    }
                }
                // Refreshes the magnifier on the next frame after each request
                while (true) {
                    if (node.magnifier != null) {
                        val callback = FrameCallback.NO_OP
                        label = 2
                        // The frame is awaited on the clock found in this coroutine's own
                        // execution context, with a no-op callback wrapped in the adapter.
                        if (FrameClocks.clockOf(executionContext).awaitFrame(FrameCallbackAdapter(callback, 5), this) === suspended) break
                        // magnifier is read again after the frame because it may have been cleared
                        // while waiting.
                        val magnifier = node.magnifier
                        if (magnifier != null) {
                            magnifier.delegate.update()
                        }
                    }
                    val requests = node.frameRequests
                    if (requests != null) {
                        label = 1
                        if (SignalChannel.receive(requests, this) === suspended) break
                    }
                }
                return suspended
            }
            10 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        label = 1
                        // Waits 16 ms once, then hands the current System.nanoTime() to the
                        // callback and returns the callback's result as this body's result.
                        if (DelayUtils.delay(16L, this) === suspended) return suspended
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    else -> {
                        ErrorUtils.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                val callback = target as TimeCallback
                val nanoTime = System.nanoTime()
                return callback.invoke(nanoTime)
            }
            11 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        val task = target as RefreshTask
                        label = 1
                        // Completes with Unit once the refresh finishes.
                        if (RefreshTask.refresh(task, this) === suspended) return suspended
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    else -> {
                        ErrorUtils.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return UnitValue.INSTANCE
            }
            12 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        label = 1
                        if (DelayUtils.delay(1000L, this) === suspended) return suspended
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    else -> {
                        ErrorUtils.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                val tracker = target as DnsStatsTracker
                val responseCount = tracker.responseCount
                val currentTimeMillis = System.currentTimeMillis()
                val lastPublish = tracker.lastPublishTime
                // previous is read once, so the age check and the compareAndSet test the same
                // value.
                val previous = lastPublish.get()
                // Publishes statistics at most once per second
                if (currentTimeMillis - previous >= 1000L && lastPublish.compareAndSet(previous, currentTimeMillis)) {
                    val queries = tracker.queryCount.get()
                    val blocked = tracker.blockedCount.get()
                    val allowed = tracker.allowedCount.get()
                    // Integer division truncates: 2500 ms over 4 responses gives 625. With no
                    // responses, the average is 0 rather than a division by zero.
                    val average = if (responseCount.get() > 0L) tracker.totalResponseTime.get() / responseCount.get() else 0L
                    // Each counter is read on its own, so the four values in the snapshot are not
                    // captured at a single instant.
                    tracker.statisticsState.value = DnsStatistics(queries, blocked, allowed, average)
                }
                return UnitValue.INSTANCE
            }
            13 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        val runner = target as ActionRunner
                        val action = runner.action
                        label = 1
                        // The action receives its own runner as the first argument; completes with
                        // Unit once the action returns.
                        if (action.invoke(runner, this) === suspended) return suspended
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    else -> {
                        ErrorUtils.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return UnitValue.INSTANCE
            }
            else -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        val worker = target as ScopedWorker
                        label = 1
                        // Runs a ScopedLoad for the worker inside Scopes.runScoped and completes
                        // with Unit after the scope returns.
                        if (Scopes.runScoped(ScopedLoad(worker, null, 0), this) === suspended) return suspended
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    else -> {
                        ErrorUtils.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return UnitValue.INSTANCE
            }
        }
    }
}
