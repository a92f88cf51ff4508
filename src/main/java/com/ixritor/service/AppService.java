package com.ixritor.service;

import com.ixritor.online_booking.Booking;

public class AppService {

    /**
     * The text a pending booking's QR code carries for the parking attendant.
     */
    public static String getQRCodeData(Booking booking) {
        return "OrderId:" + booking.getOrderId() + ";BookingId:" + booking.getId()
                + ";Location:" + booking.getLocationName() + ";Vehicle:" + booking.getVehicleNumber()
                + ";Slot:" + booking.getBookingSlot();
    }
}
