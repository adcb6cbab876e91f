#!/bin/sh
# Builds the firmware for QEMU's lm3s6965evb: build.sh OUT.elf
# Debug it: qemu-system-arm -M lm3s6965evb -S -gdb tcp:127.0.0.1:PORT -nographic -kernel OUT.elf, then gdb-multiarch OUT.elf, target remote 127.0.0.1:PORT
cd "$(dirname "$0")" && arm-none-eabi-gcc -mcpu=cortex-m3 -mthumb -g -O0 -nostdlib -T fw.ld -o "$1" main.c rtos.c
