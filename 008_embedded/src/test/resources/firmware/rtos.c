/*
 * FreeRTOS kernel structures as plain data, under the kernel's names (no scheduler runs): four tasks in the ready,
 * delayed and suspended lists, a registered queue holding two items with a task waiting to receive, an active timer and
 * a heap_4 heap with two blocks in use. The debugger's RTOS scripts read them.
 */
typedef unsigned int UBaseType_t;
typedef unsigned int TickType_t;
typedef unsigned int StackType_t;

struct xLIST;
typedef struct xLIST_ITEM {
  TickType_t xItemValue;
  struct xLIST_ITEM *pxNext;
  struct xLIST_ITEM *pxPrevious;
  void *pvOwner;
  struct xLIST *pxContainer;
} ListItem_t;
typedef struct xMINI_LIST_ITEM {
  TickType_t xItemValue;
  struct xLIST_ITEM *pxNext;
  struct xLIST_ITEM *pxPrevious;
} MiniListItem_t;
typedef struct xLIST {
  UBaseType_t uxNumberOfItems;
  ListItem_t *pxIndex;
  MiniListItem_t xListEnd;
} List_t;

typedef struct tskTaskControlBlock {
  volatile StackType_t *pxTopOfStack;
  ListItem_t xStateListItem;
  ListItem_t xEventListItem;
  UBaseType_t uxPriority;
  StackType_t *pxStack;
  char pcTaskName[16];
  UBaseType_t uxTCBNumber;
  UBaseType_t uxTaskNumber;
  UBaseType_t uxBasePriority;
  UBaseType_t uxMutexesHeld;
  unsigned int ulRunTimeCounter;
} tskTCB;
typedef tskTCB TCB_t;

typedef struct QueuePointers {
  signed char *pcTail;
  signed char *pcReadFrom;
} QueuePointers_t;
typedef struct QueueDefinition {
  signed char *pcHead;
  signed char *pcWriteTo;
  union {
    QueuePointers_t xQueue;
  } u;
  List_t xTasksWaitingToSend;
  List_t xTasksWaitingToReceive;
  volatile UBaseType_t uxMessagesWaiting;
  UBaseType_t uxLength;
  UBaseType_t uxItemSize;
  UBaseType_t uxQueueNumber;
  unsigned char ucQueueType;
} Queue_t;
typedef struct QUEUE_REGISTRY_ITEM {
  const char *pcQueueName;
  Queue_t *xHandle;
} QueueRegistryItem_t;

typedef void (*TimerCallbackFunction_t)(void *xTimer);
typedef struct tmrTimerControl {
  const char *pcTimerName;
  ListItem_t xTimerListItem;
  TickType_t xTimerPeriodInTicks;
  void *pvTimerID;
  TimerCallbackFunction_t pxCallbackFunction;
  UBaseType_t uxTimerNumber;
  unsigned char ucStatus;
} Timer_t;

typedef struct A_BLOCK_LINK {
  struct A_BLOCK_LINK *pxNextFreeBlock;
  unsigned int xBlockSize;
} BlockLink_t;

TCB_t *volatile pxCurrentTCB;
List_t pxReadyTasksLists[5];
List_t xDelayedTaskList1, xDelayedTaskList2, xPendingReadyList, xSuspendedTaskList, xTasksWaitingTermination;
List_t *volatile pxDelayedTaskList, *volatile pxOverflowDelayedTaskList;
volatile UBaseType_t uxCurrentNumberOfTasks;
volatile TickType_t xTickCount;
QueueRegistryItem_t xQueueRegistry[8];
List_t xActiveTimerList1, xActiveTimerList2;
List_t *pxCurrentTimerList, *pxOverflowTimerList;
unsigned char ucHeap[1024] __attribute__((aligned(8)));
BlockLink_t xStart, *pxEnd;
unsigned int xFreeBytesRemaining, xMinimumEverFreeBytesRemaining;

static TCB_t tcbs[4];
static StackType_t stacks[4][64];
static Queue_t logQueue;
static Timer_t heartbeat;

static void vListInitialise(List_t *list) {
  list->pxIndex = (ListItem_t *)&list->xListEnd;
  list->xListEnd.xItemValue = 0xffffffffu;
  list->xListEnd.pxNext = (ListItem_t *)&list->xListEnd;
  list->xListEnd.pxPrevious = (ListItem_t *)&list->xListEnd;
  list->uxNumberOfItems = 0;
}

static void vListInsertEnd(List_t *list, ListItem_t *item, void *owner) {
  ListItem_t *end = (ListItem_t *)&list->xListEnd;
  item->pvOwner = owner;
  item->pxNext = end;
  item->pxPrevious = end->pxPrevious;
  end->pxPrevious->pxNext = item;
  end->pxPrevious = item;
  item->pxContainer = list;
  list->uxNumberOfItems++;
}

static void blinky_task(void) {
  for (;;) {
  }
}

static void logger_task(void) {
  for (;;) {
  }
}

static void heartbeat_callback(void *timer) {
  (void)timer;
}

/* A task's stack filled with the kernel's fill byte, its context saved below the top (r4-r11, r0-r3, r12, lr, pc, xpsr). */
static void make_task(int i, const char *name, UBaseType_t priority, List_t *list, void (*code)(void)) {
  TCB_t *tcb = &tcbs[i];
  for (int w = 0; w < 64; w++) stacks[i][w] = 0xa5a5a5a5u;
  tcb->pxStack = stacks[i];
  tcb->pxTopOfStack = &stacks[i][64 - 16];
  tcb->pxTopOfStack[14] = (StackType_t)code & ~1u;
  tcb->pxTopOfStack[15] = 0x01000000u;
  for (int c = 0; name[c] != 0 && c < 15; c++) tcb->pcTaskName[c] = name[c];
  tcb->uxPriority = tcb->uxBasePriority = priority;
  tcb->uxTCBNumber = i + 1;
  tcb->ulRunTimeCounter = 100u * (i + 1);
  tcb->xStateListItem.xItemValue = priority;
  vListInsertEnd(list, &tcb->xStateListItem, tcb);
  uxCurrentNumberOfTasks++;
}

static void *heap_block(unsigned char *at, unsigned int size) {
  BlockLink_t *block = (BlockLink_t *)at;
  block->pxNextFreeBlock = 0;
  block->xBlockSize = size | 0x80000000u;
  return at + sizeof(BlockLink_t);
}

void rtos_init(void) {
  for (int p = 0; p < 5; p++) vListInitialise(&pxReadyTasksLists[p]);
  vListInitialise(&xDelayedTaskList1);
  vListInitialise(&xDelayedTaskList2);
  vListInitialise(&xPendingReadyList);
  vListInitialise(&xSuspendedTaskList);
  vListInitialise(&xTasksWaitingTermination);
  pxDelayedTaskList = &xDelayedTaskList1;
  pxOverflowDelayedTaskList = &xDelayedTaskList2;
  vListInitialise(&xActiveTimerList1);
  vListInitialise(&xActiveTimerList2);
  pxCurrentTimerList = &xActiveTimerList1;
  pxOverflowTimerList = &xActiveTimerList2;

  /* heap_4: the queue's storage (16 bytes) and a 32-byte allocation in use, the rest free */
  unsigned char *heap = ucHeap;
  signed char *storage = heap_block(heap, 24);
  heap_block(heap + 24, 40);
  BlockLink_t *free = (BlockLink_t *)(heap + 64);
  pxEnd = (BlockLink_t *)(ucHeap + sizeof(ucHeap) - sizeof(BlockLink_t));
  pxEnd->xBlockSize = 0;
  pxEnd->pxNextFreeBlock = 0;
  free->xBlockSize = (unsigned int)((unsigned char *)pxEnd - (unsigned char *)free);
  free->pxNextFreeBlock = pxEnd;
  xStart.pxNextFreeBlock = free;
  xStart.xBlockSize = 0;
  xFreeBytesRemaining = xMinimumEverFreeBytesRemaining = free->xBlockSize;

  make_task(0, "main", 1, &pxReadyTasksLists[1], 0);
  make_task(1, "IDLE", 0, &pxReadyTasksLists[0], 0);
  make_task(2, "blinky", 2, &xDelayedTaskList1, blinky_task);
  make_task(3, "logger", 1, &xSuspendedTaskList, logger_task);
  pxCurrentTCB = &tcbs[0];
  xTickCount = 1000;

  /* a queue of four words holding 0x11 and 0x22; the logger waits to receive from it */
  logQueue.pcHead = storage;
  logQueue.u.xQueue.pcTail = storage + 16;
  logQueue.pcWriteTo = storage + 8;
  logQueue.u.xQueue.pcReadFrom = storage + 12;
  ((unsigned int *)storage)[0] = 0x11;
  ((unsigned int *)storage)[1] = 0x22;
  logQueue.uxMessagesWaiting = 2;
  logQueue.uxLength = 4;
  logQueue.uxItemSize = 4;
  vListInitialise(&logQueue.xTasksWaitingToSend);
  vListInitialise(&logQueue.xTasksWaitingToReceive);
  vListInsertEnd(&logQueue.xTasksWaitingToReceive, &tcbs[3].xEventListItem, &tcbs[3]);
  xQueueRegistry[0].pcQueueName = "logQueue";
  xQueueRegistry[0].xHandle = &logQueue;

  heartbeat.pcTimerName = "heartbeat";
  heartbeat.xTimerPeriodInTicks = 500;
  heartbeat.pxCallbackFunction = heartbeat_callback;
  heartbeat.uxTimerNumber = 1;
  heartbeat.ucStatus = 1 | 4;
  heartbeat.xTimerListItem.xItemValue = 1500;
  vListInsertEnd(&xActiveTimerList1, &heartbeat.xTimerListItem, &heartbeat);
}
