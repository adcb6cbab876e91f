"""Zephyr: the threads the kernel keeps in its monitor list (CONFIG_THREAD_MONITOR), named with CONFIG_THREAD_NAME."""
import common
import gdb


class Zephyr:
    name = "Zephyr"

    def detect(self):
        return common.symbol("_kernel") is not None and common.symbol("z_main_thread") is not None

    def threads(self):
        kernel = common.symbol("_kernel")
        thread = kernel["threads"] if "threads" in common.fields(kernel) else gdb.Value(0)
        while int(thread) != 0:
            yield thread
            thread = thread["next_thread"]

    def tasks(self):
        current = int(common.symbol("_kernel")["cpus"][0]["current"])
        return [self.task(t, number, int(t) == current) for number, t in enumerate(self.threads(), 1)]

    def current(self):
        return self.task(common.symbol("_kernel")["cpus"][0]["current"], 0, True)

    @staticmethod
    def task(thread, number, running):
        t = thread.dereference()
        names = common.fields(t)
        stack = t["stack_info"]
        base = int(stack["start"])
        name = t["name"].string(length=t["name"].type.sizeof).split("\0")[0] if "name" in names else hex(int(thread))
        return {"id": number, "name": name, "handle": int(thread),
                "state": "Running" if running else "State %d" % int(t["base"]["thread_state"]),
                "basePriority": int(t["base"]["prio"]), "currentPriority": int(t["base"]["prio"]),
                "stackBase": base, "stackEnd": base + int(stack["size"]), "stackTop": int(t["callee_saved"]["psp"]),
                "eventObjectPtr": 0, "programCounter": int(gdb.parse_and_eval("$pc")) if running else 0}


common.register(Zephyr())
