"""FreeRTOS: tasks from the kernel's task lists (TCB_t), queues from the queue registry, timers from the active timer
lists, the heap_4 heap (ucHeap) block by block."""
import common
import gdb

QUEUE_TYPES = {0: "Queue", 1: "Mutex", 2: "Counting semaphore", 3: "Binary semaphore", 4: "Recursive mutex", 5: "Set"}
STACK_FILL_BYTE = 0xA5


class FreeRtos:
    name = "FreeRTOS"

    def detect(self):
        return common.symbol("pxCurrentTCB") is not None and common.symbol("pxReadyTasksLists") is not None

    def tcb_fields(self):
        return common.fields(common.symbol("pxCurrentTCB").dereference())

    def config(self):
        tcb = self.tcb_fields()
        return {"useTraceFacility": "uxTCBNumber" in tcb, "generateRuntimeStats": "ulRunTimeCounter" in tcb,
                "queueRegistryEnabled": common.symbol("xQueueRegistry") is not None,
                "heapInfoAvailable": common.symbol("ucHeap") is not None and common.symbol("pxEnd") is not None,
                "useMutexes": "uxBasePriority" in tcb, "recordStackHighAddress": "pxEndOfStack" in tcb,
                "useTimers": common.symbol("pxCurrentTimerList") is not None, "isPosix": False,
                "isSmp": common.symbol("pxCurrentTCBs") is not None}

    def task_lists(self):
        ready = common.symbol("pxReadyTasksLists")
        lists = [(ready[i], "Ready") for i in range(ready.type.strip_typedefs().range()[1] + 1)]
        for name, state in (("xPendingReadyList", "Ready"), ("*pxDelayedTaskList", "Blocked"),
                            ("*pxOverflowDelayedTaskList", "Blocked"), ("xSuspendedTaskList", "Suspended"),
                            ("xTasksWaitingTermination", "Deleted")):
            found = common.symbol(name)
            if found is not None:
                lists.append((found, state))
        return lists

    def tasks(self):
        current = common.symbol("pxCurrentTCB")
        tcbs = [(tcb.cast(current.type.unqualified()), "Running" if int(tcb) == int(current) else state)
                for items, state in self.task_lists() for tcb in common.list_owners(items)]
        total = sum(int(tcb["ulRunTimeCounter"]) for tcb, _ in tcbs) if "ulRunTimeCounter" in self.tcb_fields() else 0
        return [self.task(tcb, state, number, total) for number, (tcb, state) in enumerate(tcbs, 1)]

    def current(self):
        return self.task(common.symbol("pxCurrentTCB"), "Running", 0, 0)

    def task(self, tcb, state, number, total):
        t = tcb.dereference()
        names = common.fields(t)
        base = int(t["pxStack"])
        top = int(t["pxTopOfStack"])
        end = int(t["pxEndOfStack"]) if "pxEndOfStack" in names else None
        runtime = 100.0 * int(t["ulRunTimeCounter"]) / total if total else None
        return {"id": int(t["uxTCBNumber"]) if "uxTCBNumber" in names else number,
                "name": t["pcTaskName"].string(length=t["pcTaskName"].type.sizeof).split("\0")[0],
                "handle": int(tcb), "state": state,
                "basePriority": int(t["uxBasePriority"] if "uxBasePriority" in names else t["uxPriority"]),
                "currentPriority": int(t["uxPriority"]), "stackBase": base, "stackEnd": end,
                "stackHWMark": self.high_water_mark(base, end if end is not None else top), "stackTop": top,
                "eventObjectPtr": int(t["xEventListItem"]["pxContainer"]), "runtime": runtime,
                "programCounter": int(gdb.parse_and_eval("$pc")) if state == "Running" else self.saved_pc(top)}

    @staticmethod
    def high_water_mark(base, limit):
        """The lowest stack address ever written: the first byte above the base that lost the fill byte."""
        data = gdb.selected_inferior().read_memory(base, max(limit - base, 0)).tobytes()
        untouched = len(data) - len(data.lstrip(bytes([STACK_FILL_BYTE])))
        return base + untouched

    @staticmethod
    def saved_pc(top):
        """The PC a switched-out task resumes at: Cortex-M ports save r4-r11 below the exception frame (its PC is the 7th word)."""
        try:
            return common.read_word(top + 14 * 4)
        except gdb.MemoryError:
            return 0

    def objects(self, kind):
        return {"config": self.config, "queues": self.queues, "timers": self.timers, "heap": self.heap}[kind]()

    def queues(self):
        registry = common.symbol("xQueueRegistry")
        if registry is None:
            return []
        result = []
        for i in range(registry.type.strip_typedefs().range()[1] + 1):
            handle = registry[i]["xHandle"]
            if int(handle) == 0:
                continue
            q = handle.dereference()
            names = common.fields(q)
            pointers = q["u"]["xQueue"] if "u" in names and "xQueue" in common.fields(q["u"]) else q
            read_from = pointers["pcReadFrom"] if "pcReadFrom" in common.fields(pointers) else q["u"]["pcReadFrom"]
            result.append({"name": registry[i]["pcQueueName"].string(),
                           "type": QUEUE_TYPES.get(int(q["ucQueueType"])) if "ucQueueType" in names else None,
                           "address": int(handle), "head": int(q["pcHead"]), "tail": int(pointers["pcTail"]),
                           "writeTo": int(q["pcWriteTo"]), "readFrom": int(read_from),
                           "currentLength": int(q["uxMessagesWaiting"]), "maxLength": int(q["uxLength"]),
                           "dataItemSize": int(q["uxItemSize"]),
                           "rxWaitingTasks": self.waiting(q["xTasksWaitingToReceive"]),
                           "txWaitingTasks": self.waiting(q["xTasksWaitingToSend"])})
        return result

    @staticmethod
    def waiting(items):
        return {"first": int(items.address), "second": [int(tcb) for tcb in common.list_owners(items)]}

    def timers(self):
        result = []
        for name in ("*pxCurrentTimerList", "*pxOverflowTimerList"):
            items = common.symbol(name)
            for timer in common.list_owners(items) if items is not None else []:
                t = timer.cast(gdb.lookup_type("Timer_t").pointer()).dereference()
                names = common.fields(t)
                status = int(t["ucStatus"]) if "ucStatus" in names else 1
                result.append({"id": int(t["uxTimerNumber"]) if "uxTimerNumber" in names else len(result) + 1,
                               "name": t["pcTimerName"].string(), "period": int(t["xTimerPeriodInTicks"]),
                               "status": ("Active" if status & 1 else "Dormant") + (", auto-reload" if status & 4 else ""),
                               "callback": common.function_name(int(t["pxCallbackFunction"]))})
        return result

    def heap(self):
        """heap_4: the blocks from the start of ucHeap to pxEnd, their size's top bit set while allocated."""
        heap = common.symbol("ucHeap")
        end = common.symbol("pxEnd")
        if heap is None or end is None:
            return []
        start = int(heap.address)
        size = heap.type.sizeof
        link = gdb.lookup_type("BlockLink_t")
        allocated = 1 << (8 * link["xBlockSize"].type.sizeof - 1)
        owners = self.owners()
        blocks = []
        address = (start + 7) & ~7
        while address < int(end):
            block_size = int(gdb.Value(address).cast(link.pointer()).dereference()["xBlockSize"])
            used = bool(block_size & allocated)
            block_size &= ~allocated
            if block_size == 0:
                break
            details = owners.get(address + link.sizeof, "Used") if used else "Free"
            blocks.append({"details": details, "start": address, "size": block_size, "status": "USED" if used else "FREE"})
            address += block_size
        used_bytes = sum(b["size"] for b in blocks if b["status"] == "USED")
        return [{"name": "heap_4", "start": start, "size": size,
                 "freeBytes": int(common.symbol("xFreeBytesRemaining")),
                 "minimumEverFree": int(common.symbol("xMinimumEverFreeBytesRemaining")),
                 "regions": [{"number": 0, "start": start, "size": size, "blocks": blocks, "used": used_bytes}]}]

    def owners(self):
        """What the kernel keeps in an allocation, by its address: a task's TCB or stack, a queue or its storage."""
        owners = {}
        for task in self.tasks():
            owners[task["handle"]] = "TCB of " + task["name"]
            owners[task["stackBase"]] = "Stack of " + task["name"]
        for queue in self.queues():
            owners[queue["address"]] = "Queue " + queue["name"]
            owners[queue["head"]] = "Storage of " + queue["name"]
        return owners


common.register(FreeRtos())
