"""
The debugger's RTOS scripts, shared part: each RTOS module registers a reader for its kernel's structures; GDB's
convenience functions print what the detected RTOS holds as JSON: $rtos_name() its name (empty when none is found),
$rtos_tasks() its tasks, $rtos_curr() the task that runs; $rtos_objects("kind") the reader's other objects (FreeRTOS:
config, queues, timers, heap); $rtos_frame("address") where an address is in the program (a switched-out task's PC).
"""
import json

import gdb

READERS = []


def register(reader):
    READERS.append(reader)


def detected():
    for reader in READERS:
        try:
            if reader.detect():
                return reader
        except gdb.error:
            pass
    return None


def symbol(name):
    """The value of a symbol of the program (a global or a file's static), None when it has none."""
    try:
        return gdb.parse_and_eval(name)
    except gdb.error:
        return None


def fields(value):
    return [f.name for f in value.type.strip_typedefs().fields()]


def read_word(address, size=4):
    return int.from_bytes(gdb.selected_inferior().read_memory(address, size).tobytes(), "little")


def list_owners(items):
    """The owners of a kernel list's items (FreeRTOS List_t: a ring closed by its end marker), in order."""
    end = int(items["xListEnd"].address)
    item = items["xListEnd"]["pxNext"]
    for _ in range(int(items["uxNumberOfItems"])):
        if int(item) == end:
            break
        yield item["pvOwner"]
        item = item["pxNext"]


def function_name(address):
    block = gdb.block_for_pc(address) if address else None
    return block.function.name if block is not None and block.function is not None else hex(address)


def frame(address):
    pc = int(address, 0)
    line = gdb.find_pc_line(pc)
    symtab = line.symtab
    return {"function": function_name(pc), "file": symtab.filename if symtab else None,
            "fullname": symtab.fullname() if symtab else None, "line": line.line}


class _JsonFunction(gdb.Function):
    def __init__(self, name, produce):
        super().__init__(name)
        self.produce = produce

    def invoke(self, *args):
        return json.dumps(self.produce(*[a.string() for a in args]))


def _from_reader(read):
    def produce(*args):
        reader = detected()
        return read(reader, *args) if reader is not None else None
    return produce


_JsonFunction("rtos_name", lambda: (detected() or type("none", (), {"name": ""})).name)
_JsonFunction("rtos_tasks", _from_reader(lambda reader: reader.tasks()))
_JsonFunction("rtos_curr", _from_reader(lambda reader: reader.current()))
_JsonFunction("rtos_frame", frame)
_JsonFunction("rtos_objects", _from_reader(lambda reader, kind: reader.objects(kind)))
