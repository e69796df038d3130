/*
 * Empty type for replay move data; it declares no fields or methods.
 */
package com.velvolor.game.core;

public class ReplayMoveData {

}
