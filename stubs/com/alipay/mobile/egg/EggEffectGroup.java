/*
 * Stand-in for the egg engine's effect group (outside code that can't be had): the group of effects
 * an egg plays; the displayers only pass it along.
 */
package com.alipay.mobile.egg;

public class EggEffectGroup {
}
