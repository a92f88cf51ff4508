package com.ixritor.util;

/**
 * Callback for city updates.
 */
public interface AppUiUpdate {
   /**
    * The flag's meaning is set by whoever raises the event.
    */
   public void eventCityUpdate(boolean isUpdate);
}
