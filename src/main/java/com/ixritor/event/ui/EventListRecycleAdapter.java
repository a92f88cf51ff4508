/*
 * Shows event parking places as list rows, picking bike or car figures from
 * RequestServer.currentRequestType and weekend or weekday rates from AppPreference. Each
 * ViewHolder is built with its own MyClickListener and ivClickListener. onBindViewHolder gives
 * both listeners the row's position, so a tap on the info area opens LocationDetailActivity with a
 * LocationObject built by EventUtil.getObject, and a tap on the book button shows a booking-info
 * dialog. The listeners reach the list, context and typeface through the outer adapter, and
 * updateList swaps that list and redraws every row. Errors while binding or handling a tap are
 * printed and swallowed.
 */
package com.ixritor.event.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixritor.R;
import com.ixritor.connection.RequestServer;
import com.ixritor.data_storage.AppPreference;
import com.ixritor.event.event_util.EventUtil;
import com.ixritor.event.model.Location;
import com.ixritor.places_util.LocationObject;
import com.ixritor.ui.LocationDetailActivity;
import com.ixritor.util.Utility;

import java.util.List;

public class EventListRecycleAdapter extends RecyclerView.Adapter<EventListRecycleAdapter.ViewHolder> {
    /**
     * Row source indexed by adapter position; updateList replaces the reference, so the adapter
     * reads the caller's list itself.
     */
    private List<Location> dataArrayList;
    /**
     * Used to start the detail screen, read string resources and host the booking dialog.
     */
    private Context mainContentViewActivity;
    /**
     * Loaded once in the constructor and applied to each row's text views and to the dialog's
     * texts.
     */
    Typeface tf;

    /**
     * Looks up the row's views once; only the info area and the book button get click handlers.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvDistance;
        TextView tvRate;
        TextView tvAvailableSlots;
        ImageView ivSlotTypeIndic;
        TextView tv_booking_indicator;
        LinearLayout ll_booking_option;
        LinearLayout llInfoDetail;
        LinearLayout llMainLocationObject;
        ImageView ivAdverTise;
        Button btnBook;
        MyClickListener clickListener;
        ivClickListener ivClickListener;

        public ViewHolder(View v, MyClickListener clickListener, ivClickListener ivClickListener) {
            super(v);
            tvName = (TextView) v.findViewById(R.id.tv_location_name);
            tvDistance = (TextView) v.findViewById(R.id.tv_location_distance);
            tvRate = (TextView) v.findViewById(R.id.tv_location_info_rate);
            tvAvailableSlots = (TextView) v.findViewById(R.id.tv_location_info_available_slots);
            ivSlotTypeIndic = (ImageView) v.findViewById(R.id.iv_bike_car_icon);
            tv_booking_indicator = (TextView) v.findViewById(R.id.tv_booking_indicator);
            ll_booking_option = (LinearLayout) v.findViewById(R.id.ll_booking_option);
            llInfoDetail = (LinearLayout) v.findViewById(R.id.ll_info_detail);
            llMainLocationObject = (LinearLayout) v.findViewById(R.id.ll_location_info);
            ivAdverTise = (ImageView) v.findViewById(R.id.iv_addvertisement);
            btnBook = (Button) v.findViewById(R.id.btn_book_cancel_parking);

            this.clickListener = clickListener;
            this.ivClickListener=ivClickListener;
            llInfoDetail.setOnClickListener(clickListener);
            btnBook.setOnClickListener(ivClickListener);
        }
    }

    public class ivClickListener implements View.OnClickListener {
        private int position;
        private ViewHolder holder;
        /**
         * Called on every bind, so a recycled holder's listener follows the row it now shows.
         */
        public void ivClickPosition(int position,ViewHolder holder) {
            this.position =position;
            this.holder = holder;

        }
        @Override
        public void onClick(View v) {
            // The dialog has fixed texts, so every row's button shows the same message; a failure
            // to build it is printed and the tap does nothing.
            try {

                    showAlert();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class MyClickListener implements View.OnClickListener {
        private int position;
        private ViewHolder holder;

        /**
         * Called on every bind so the position read in onClick is the row currently shown in this
         * recycled holder.
         */
        public void clickPosition(int position, ViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }


        @Override
        public void onClick(View v) {
            try {

                // Both branches build and start the same intent; a null vehicle type is first
                // replaced by an empty string on the stored Location itself, so later taps on that
                // row take the first branch.
                if(dataArrayList.get(position).getVehicleType() != null){

                    LocationObject object = EventUtil.getObject(dataArrayList.get(position));
                    Intent myIntent = new Intent(mainContentViewActivity, LocationDetailActivity.class);

                    myIntent.putExtra("LOCATION_OBJECT", object);
                    mainContentViewActivity.startActivity(myIntent);
                }
                else{
                    dataArrayList.get(position).setVehicleType("");
                    LocationObject object = EventUtil.getObject(dataArrayList.get(position));
                    Intent myIntent = new Intent(mainContentViewActivity, LocationDetailActivity.class);

                    myIntent.putExtra("LOCATION_OBJECT", object);
                    mainContentViewActivity.startActivity(myIntent);
                }


            } catch (Exception e) {
                // Any failure while converting or starting the screen is printed and nothing
                // opens.
                e.printStackTrace();
            }

        }
    }

    /**
     * notifyDataSetChanged makes every visible row rebind, and getItemCount then reads the new
     * list's size.
     */
    public void updateList(List<Location> newPlaces){
        this.dataArrayList=newPlaces;
        notifyDataSetChanged();

    }

    public EventListRecycleAdapter(Context activity, List<Location> arrayList) {
        this.dataArrayList = arrayList;
        this.mainContentViewActivity=activity;
        // Typeface.createFromAsset throws if the font file is missing from the assets, so the
        // adapter cannot be built without it.
        tf = Typeface.createFromAsset(activity.getAssets(), "fonts/SourceSansPro-Regular.otf");
    }

    @Override
    public EventListRecycleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.event_view_row, parent, false);
        // Each holder gets a fresh listener pair, so positions stored for one row never overwrite
        // another's.
        EventListRecycleAdapter.ViewHolder vh = new EventListRecycleAdapter.ViewHolder(v, new MyClickListener(),new ivClickListener());
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {

            Location locationObject = dataArrayList.get(position);
            // The listeners get the position before the null check, so even a null item's row gets
            // its position updated.
            holder.clickListener.clickPosition(position, holder);
            holder.ivClickListener.ivClickPosition(position, holder);
            // For a null item no texts are set, so a recycled row keeps the previous row's name,
            // rate and slots; only the typefaces below are applied.
            if (locationObject != null) {
                holder.tvName.setText(locationObject.getName());
                holder.tvDistance.setText(locationObject.getDistanceText());
                // Picked once here and reused by both the request-type block and the non-event
                // block below.
                double bikeRate, carRate;
                if (AppPreference.getInstance().isWeekEnd()) {
                    bikeRate = locationObject.getBikeWeekendHourlyRate();
                    carRate = locationObject.getCarWeekendHourlyRate();
                } else {
                    bikeRate = locationObject.getBikeWeekdaysHourlyRate();
                    carRate = locationObject.getCarWeekdaysHourlyRate();
                }
                // The value 1 selects the bike icon and figures; every other value selects car.
                if (1 == RequestServer.currentRequestType) {
                    holder.ivSlotTypeIndic.setImageResource(R.drawable.bike_icon);
                    // A capacity of 0 shows "N/A", any other value its number, e.g. 12 shows "12".
                    holder.tvAvailableSlots.setText(String.valueOf(locationObject.getBikeCapacity() == 0 ? "N/A": locationObject.getBikeCapacity()));

                    //free parking cases
                    if (locationObject.getFreeParking()) {
                        holder.btnBook.setVisibility(View.GONE);
                        holder.tvRate.setText("Free Parking ");
                    } else   if (0 == bikeRate) {
                        holder.btnBook.setVisibility(View.GONE);
                        holder.tvRate.setText("N/A");
                    } else {
                        holder.btnBook.setVisibility(View.VISIBLE);
                        // Shows the rate label, a space and the rate as rounded by
                        // Utility.roundOff, and makes the button tappable.
                        holder.tvRate.setText(mainContentViewActivity.getResources().getString(R.string.rate) + " " + Utility.roundOff(bikeRate));
                    }

                } else {
                    holder.ivSlotTypeIndic.setImageResource(R.drawable.car_icon);
                    holder.tvAvailableSlots.setText(String.valueOf(locationObject.getCarCapacity() == 0 ? "N/A" : locationObject.getCarCapacity()));

                    //free parking cases
                    if (locationObject.getFreeParking()) {
                        holder.btnBook.setVisibility(View.GONE);
                        holder.tvRate.setText("Free Parking ");
                    } else  if (0 == carRate) {
                        holder.btnBook.setVisibility(View.GONE);
                        holder.tvRate.setText("N/A");
                    } else {
                        holder.btnBook.setVisibility(View.VISIBLE);
                        holder.tvRate.setText(mainContentViewActivity.getResources().getString(R.string.rate) + " " + Utility.roundOff(carRate));
                    }
                }

                // Event places keep what the block above set. For any other place this block runs
                // after it on the same views, so the slot count, rate text and button visibility it
                // sets are what the row ends up showing.
                if (Boolean.TRUE.equals(locationObject.getEvent())) {
                    // Free parking and a zero rate stay as labelled above.
                } else if (1 == RequestServer.currentRequestType) {
                    holder.ivSlotTypeIndic.setImageResource(R.drawable.bike_icon);
                    holder.tvAvailableSlots.setText(String.valueOf(locationObject.getBikeCapacity() == 0 ? "N/A": locationObject.getBikeCapacity()));

                    // Here a zero bike rate is labelled "Free Parking" whatever the free-parking
                    // flag says.
                    if ((0 == bikeRate)){
                        holder.btnBook.setVisibility(View.GONE);
                        holder.tvRate.setText("Free Parking ");
                    }else {
                        holder.btnBook.setVisibility(View.VISIBLE);
                        holder.tvRate.setText(mainContentViewActivity.getResources().getString(R.string.rate) + " " + Utility.roundOff(bikeRate));
                    }

                } else {
                    holder.ivSlotTypeIndic.setImageResource(R.drawable.car_icon);
                    holder.tvAvailableSlots.setText(String.valueOf(locationObject.getCarCapacity() == 0 ? "N/A": locationObject.getCarCapacity()));

                    // The valet flag only changes the label when the car rate is zero; a valet
                    // place with a non-zero rate shows its rate and the book button.
                    if ((locationObject.getValetParking()) && (0 == carRate)){
                        holder.btnBook.setVisibility(View.GONE);
                        holder.tvRate.setText("Valet Parking ");
                    }else if (0 == carRate){
                        holder.btnBook.setVisibility(View.GONE);
                        holder.tvRate.setText("Free Parking ");
                    }else {
                        holder.btnBook.setVisibility(View.VISIBLE);
                        holder.tvRate.setText(mainContentViewActivity.getResources().getString(R.string.rate) + " " + Utility.roundOff(carRate));
                    }
                }
            }
            // Applied whether or not the item was null.
            holder.tvName.setTypeface(tf);
            holder.tvDistance.setTypeface(tf);
            holder.tvRate.setTypeface(tf);
            holder.tvAvailableSlots.setTypeface(tf);
            holder.tv_booking_indicator.setTypeface(tf);
            holder.btnBook.setTypeface(tf);


        } catch (Exception e) {
            // A failure part way through leaves the row partly bound with earlier values.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return dataArrayList.size();
    }

    //Show alert for booking
    private void showAlert() {
        // A new Dialog is built on each call, so repeated taps open separate dialogs.
        final Dialog settingsDialog = new Dialog(mainContentViewActivity);
        // requestFeature must run before setContentView; Android throws if content has already
        // been added.
        settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        settingsDialog.setContentView(R.layout.alert_dialog_booking_info);
        // Looked up on the dialog after setContentView, since the views only exist once the layout
        // is inflated.
        TextView iv = (TextView) settingsDialog.findViewById(R.id.tv_booking_alert);
        iv.setTypeface(tf);
        TextView tvTittle = (TextView) settingsDialog.findViewById(R.id.tv_booking_info_title_coming_soon);
        tvTittle.setTypeface(tf);
        String s = "Currently online booking is not available for this location.";
        iv.setText(s);
        tvTittle.setText("Coming Soon!");
        settingsDialog.show();
    }

}
