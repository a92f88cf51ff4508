/*
 * Turns a parsed Event response into lists of event type labels for menus, and maps an event
 * Location onto a LocationObject. Both menu methods read event.getResult() in list order and keep
 * duplicate labels.
 */
package com.ixritor.event.event_util;

import com.ixritor.event.model.Event;
import com.ixritor.event.model.Location;
import com.ixritor.event.model.Result;
import com.ixritor.places_util.LocationObject;

import java.util.ArrayList;
import java.util.List;

public class EventUtil {
    /**
     * Get event type list
     * @param event parsed event
     * @return top 3 event items
     */
    public static List<String> getEventMenuItems(Event event) {
        final List<String> result = new ArrayList<>();
        // Caps the list at three: five results give their first three types, two results give
        // both, and an empty list gives an empty menu.
        if (event.getResult().size() >= 3) {
            for (int i = 0; i < 3; i++) {
                result.add(event.getResult().get(i).getEventType());
            }
        } else {
            for (int i = 0; i < event.getResult().size(); i++) {
                result.add(event.getResult().get(i).getEventType());
            }
        }
        return result;
    }

    /**
     * Get event floating option menu items
     */
    public static List<String> getEventFloatingMenuItems(Event event) {
        final List<String> result = new ArrayList<>();
        // Same walk as getEventMenuItems but with no cap, so every result's type is included.
        for (int i = 0; i < event.getResult().size(); i++) {
            result.add(event.getResult().get(i).getEventType());
        }
        return result;
    }

    /**
     * object converter
     */
    public static LocationObject getObject(Location location) {
        // Arguments are positional and many share a type, so the order must match the
        // LocationObject constructor exactly; a swap between two Boolean or two String values
        // would still compile. getVehicleType() is dereferenced with toString(), which throws when
        // the JSON had no VehicleType.
        LocationObject locationObject = new LocationObject(
                location.getId(),
                location.getName(),
                location.getLatitude(),
                location.getLongitude(),
                location.getAddress(),
                location.getDescription(),
                location.getSecuredParking(),
                location.getCoveredParking(),
                location.getFreeParking(),
                location.getValetParking(),
                location.getEvent(),
                location.getDistanceValue(),
                location.getDistanceText(),
                location.getVehicleType().toString(),
                location.getWeekdaysStartTime(),
                location.getWeekdaysEndTime(),
                location.getWeekendStartTime(),
                location.getWeekdendEndTime(),
                location.getPromoUrl(),
                location.getAlbumId(),
                location.getCustomerExclusiveParking(),
                location.getDisabledPersonParking(),
                location.getCarCharging(),
                location.getRoadsideParking(),
                location.getCarwashAvailable(),
                location.getCarCapacity(),
                location.getBikeCapacity(),
                location.getCarWeekdaysHourlyRate(),
                location.getBikeWeekdaysHourlyRate(),
                location.getCarWeekendHourlyRate(),
                location.getBikeWeekendHourlyRate(),
                location.getOnlineBooking());
        return locationObject;
    }
}
