/*
 * Pairs an amount with its currency string, used as event revenue.
 */
package io.belriza.events

class Money(val amount: Double, val currency: String)
