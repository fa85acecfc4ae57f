package com.galrotix.epicentrk.event;

/**
 * reset фокуса для клавиатуры
 */

public class HideKeyboardEvent {

}
