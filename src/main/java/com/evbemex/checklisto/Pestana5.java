package com.evbemex.checklisto;

/** A tab of Start, showing the same content as Pestana1. */
public class Pestana5 extends Pestana1 {
}
