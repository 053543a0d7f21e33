package com.evbemex.checklisto;

/** A tab of Start, showing the same content as Pestana1. */
public class Pestana4 extends Pestana1 {
}
