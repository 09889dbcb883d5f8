/*
 * Declares a generic contract that turns an O value into an I, plus two methods that return ints.
 */
package com.google.android.gms.internal;

public interface ll<I, O>
{
  I a(O value);

  int c();

  int d();
}
