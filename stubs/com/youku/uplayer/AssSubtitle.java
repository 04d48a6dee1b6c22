/*
 * Stand-in for the Youku native player's subtitle line (outside code that can't be had): the
 * player only passes it on.
 */
package com.youku.uplayer;

public class AssSubtitle {
}
