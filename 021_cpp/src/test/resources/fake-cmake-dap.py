#!/usr/bin/env python3
# Test data: a CMake that says it is 3.27 and answers `--debugger` runs with a small debug adapter (the project's
# scripts are not run: it stops at the first breakpoint, shows one frame of two variables and ends on continue).
import json, os, socket, sys
args = sys.argv[1:]
if args == ["--version"]:
    print("cmake version 3.27.0")
    sys.exit(0)
pipe = next((a.split("=", 1)[1] for a in args if a.startswith("--debugger-pipe=")), None)
if pipe is None:  # any other run goes to the CMake on PATH (not this file, when it is on PATH as cmake)
    real = next(c for c in (os.path.join(d, "cmake") for d in os.environ["PATH"].split(os.pathsep))
                if os.access(c, os.X_OK) and not os.path.samefile(c, __file__))
    os.execv(real, [real] + args)
lists = os.path.join(args[args.index("-S") + 1], "CMakeLists.txt")
server = socket.socket(socket.AF_UNIX)
server.bind(pipe)
server.listen(1)
print("Waiting for debugger client to connect...", flush=True)
stream = server.accept()[0].makefile("rwb")
lines = []

def send(message):
    body = json.dumps(message).encode()
    stream.write(b"Content-Length: %d\r\n\r\n" % len(body) + body)
    stream.flush()

def event(name, body):
    send({"seq": 0, "type": "event", "event": name, "body": body})

def frames():
    return [{"id": 1, "name": "CMakeLists.txt Line %d" % lines[0], "source": {"path": lists}, "line": lines[0], "column": 1}]

variables = {1: [{"name": "Locals", "value": "", "variablesReference": 2}, {"name": "CurrentLine", "value": "", "variablesReference": 0}],
             2: [{"name": "GREETING", "value": "hi", "variablesReference": 0}, {"name": "PROJECT_NAME", "value": "demo", "variablesReference": 0}]}
while True:
    length = 0
    for header in iter(stream.readline, b"\r\n"):
        if not header:
            sys.exit(0)
        if header.lower().startswith(b"content-length:"):
            length = int(header.split(b":")[1])
    request = json.loads(stream.read(length))
    command, arguments = request["command"], request.get("arguments") or {}
    body = {}
    if command == "initialize":
        body = {"supportsConfigurationDoneRequest": True}
    elif command == "setBreakpoints":
        lines = [b["line"] for b in arguments["breakpoints"]]
        body = {"breakpoints": [{"verified": True, "line": line} for line in lines]}
    elif command == "stackTrace":
        body = {"stackFrames": frames(), "totalFrames": 1}
    elif command == "scopes":
        body = {"scopes": [{"name": "Locals", "variablesReference": 1, "expensive": False}]}
    elif command == "variables":
        body = {"variables": variables[arguments["variablesReference"]]}
    send({"seq": 0, "type": "response", "request_seq": request["seq"], "success": True, "command": command, "body": body})
    if command == "configurationDone" or command == "next":
        event("stopped", {"reason": "breakpoint" if command == "configurationDone" else "step", "threadId": 1})
    elif command == "continue":
        event("exited", {"exitCode": 0})
    elif command == "disconnect":
        print("-- Configuring done", flush=True)
        sys.exit(0)
