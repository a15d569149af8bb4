package event

/** Posted after a payment succeeded. */
class OrderPaidEvent
