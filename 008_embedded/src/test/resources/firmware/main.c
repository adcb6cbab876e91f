/* A small Cortex-M3 firmware for QEMU's lm3s6965evb board: it counts in a global and writes the count to UART0. */
#define UART0_DR (*(volatile unsigned int *)0x4000C000u)

volatile unsigned int counter;

static void step(void) {
  counter++;
  UART0_DR = '0' + (counter % 10u);
}

int main(void) {
  for (;;) {
    step();
    for (volatile int i = 0; i < 100000; i++) {
    }
  }
}

extern unsigned int _estack;
void rtos_init(void);

void Reset_Handler(void) {
  counter = 0;
  rtos_init();
  main();
}

__attribute__((section(".vectors"), used)) static void *const vectors[] = {&_estack, (void *)Reset_Handler};
