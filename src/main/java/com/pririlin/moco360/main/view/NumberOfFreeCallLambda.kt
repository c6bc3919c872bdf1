/*
 * A function object that always returns the count fixed at construction.
 */
package com.pririlin.moco360.main.view

internal class NumberOfFreeCallLambda(private val numberOfFreeCall: Int): () -> Int {
   override fun invoke(): Int {
      return numberOfFreeCall
   }
}
