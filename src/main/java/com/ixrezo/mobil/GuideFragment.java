/*
 * Loads and lists one TV channel's program guide for a day offset from today, and lets the user
 * pick a recent program to play back. onCreate reads the channel id and day index from the
 * arguments, and onCreateView wires the list and starts a POST request. The request answers
 * through onCompleted or onServerError. onCompleted maps the first "BChannels" entry to a Guide
 * and gives its programs to the inner adapter. A click on a program inside the last 12-hour window
 * stores how far back playback starts, read through getStreamStart, then calls the host's
 * CategoryManagerInterface.
 */
package com.ixrezo.mobil;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrezo.mobil.helpers.DialogHelper;
import com.ixrezo.mobil.helpers.NetworkHelper;
import com.ixrezo.mobil.helpers.NetworkRequestListener;
import com.ixrezo.mobil.interfaces.CategoryManagerInterface;
import com.ixrezo.mobil.models.Guide;
import com.ixrezo.mobil.models.Program;
import com.ixrezo.mobil.models.ServiceError;
import com.ixrezo.mobil.utils.Enums;
import com.ixrezo.mobil.utils.Global;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements NetworkRequestListener so that the guide request started in getGuide reports back to
 * this fragment.
 */
public class GuideFragment extends Fragment implements NetworkRequestListener {

    Context mContext;
    ProgressBar mPbGude;
    String mChannelId;
    int mIndex;
    ListView mLvGuide;
    private CategoryManagerInterface mListener;

    List<Program> mListProgram;
    Guide mGuide;
    AdapterForPrograms mAdapter;
    long mStartTimeInMilliseconds;
    /**
     * Milliseconds between now and the playback start chosen on the last accepted click; 0 until
     * one happens.
     */
    long mDifference;

    public static GuideFragment newInstance(String channelId, int index) {
        GuideFragment fragment = new GuideFragment();
        Bundle args = new Bundle();
        args.putString(Global.INTENT_EXTRA_CHANNEL_ID, channelId);
        args.putInt(Global.INTENT_EXTRA_FRAGMENT_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }
    public GuideFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mChannelId = getArguments().getString(Global.INTENT_EXTRA_CHANNEL_ID);
            mIndex = getArguments().getInt(Global.INTENT_EXTRA_FRAGMENT_INDEX);
        }
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subcategory_guide, container, false);
        mLvGuide = (ListView) view.findViewById(R.id.lvGuide);
        mLvGuide.setOnItemClickListener(onItemClickListenerForItems);
        mPbGude = (ProgressBar) view.findViewById(R.id.pbSubCategory);
        getGuide();
        return view;
    }

    /**
     * Sends the channel number and a timestamp shifted by mIndex whole days from now: 0 is today,
     * 1 tomorrow, -1 yesterday. The time of day is kept. The shift is done in the device zone but
     * the text is written in UTC, so near midnight the date part can differ from the local date.
     */
    private void getGuide() {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        Calendar cal = Calendar.getInstance();
        Date myDate = new Date();
        cal.setTime(myDate);
        cal.add(Calendar.DATE, mIndex);
        myDate = cal.getTime();

        String sDate = simpleDateFormat.format(myDate);
        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("ChannelNumber", mChannelId);
        postParam.put("Date", sDate);
        // The spinner stays visible until onCompleted or onServerError hides it.
        mPbGude.setVisibility(View.VISIBLE);
        NetworkHelper networkHelper = new NetworkHelper();
        networkHelper.requestJsonPost(Global.URL_TV_GUIDE, new JSONObject(postParam), this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement CategoryManagerInterface, because item clicks are
        // reported through mListener; any other host only gets an error dialog prepared here.
        if (context instanceof CategoryManagerInterface) {
            mListener = (CategoryManagerInterface) context;
        } else {
            DialogHelper.prepareErrorDialog(context, "DP200001", getResources().getString(R.string.title_unknown_error), getResources().getString(R.string.alert_unknown_error));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCompleted(String result) {
        // Hidden before parsing, so the spinner goes away even when the response is not valid
        // JSON; in that case the list simply stays empty.
        mPbGude.setVisibility(View.GONE);
        try {
            JSONObject guideResponse = new JSONObject(result);
            bindGuideList(guideResponse);
        } catch (JSONException e) {
        }
    }


    /**
     * Only the first entry of "BChannels" is used. A missing or empty array returns early and
     * leaves any earlier adapter in place. A null program list shows as zero rows, since the
     * adapter treats null as empty.
     */
    private void bindGuideList(JSONObject guideResponse) {
        Gson gson = new Gson();
        try {
            JSONArray jsGuideArray = guideResponse.getJSONArray("BChannels");
            JSONObject jsGuide = jsGuideArray.getJSONObject(0);
            mGuide = gson.fromJson(jsGuide.toString(), Guide.class);
        } catch (JSONException e) {
            return;
        }
        mListProgram = mGuide.getCPrograms();
        mAdapter = new AdapterForPrograms();
        mLvGuide.setAdapter(mAdapter);
    }

    @Override
    public void onServerError(ServiceError error) {
        mPbGude.setVisibility(View.GONE);
        // A null error and the code "MWERR2001" produce no dialog; every other error is shown.
        if (error != null && !error.getErrorCode().equals("MWERR2001")) {
            DialogHelper.prepareDialog(mContext, error);
        }
    }

    final AdapterView.OnItemClickListener onItemClickListenerForItems = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            final Program item = (Program) adapterView.getItemAtPosition(position);
            Calendar calStart = Calendar.getInstance();
            Calendar calEnd = Calendar.getInstance();
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            // The program times are UTC, as their 'Z' says.
            dateformat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date dt = dateformat.parse(item.getPStartTime());
                calStart.setTime(dt);
                dt = dateformat.parse(item.getPEndTime());
                calEnd.setTime(dt);

                mStartTimeInMilliseconds = Calendar.getInstance().getTimeInMillis();
                // Only programs that started and ended within the last 12 hours can be played back
                Calendar calMin = Calendar.getInstance();
                calMin.add(Calendar.HOUR, -12);
                // Example with the clock at 20:00, which puts calMin at 08:00. A 05:00–09:00
                // program starts before calMin, so playback starts at 08:00 and mDifference is
                // 43,200,000 ms (12 h). A 10:00–11:00 program gives 36,000,000 ms (10 h). A
                // program starting at 21:00, or one ending at 07:00, returns without notifying the
                // host.
                if (calStart.after(Calendar.getInstance()) || calEnd.before(calMin)) {
                    return;
                } else if (calStart.before(calMin)) {
                    mStartTimeInMilliseconds = calMin.getTimeInMillis();
                } else {
                    mStartTimeInMilliseconds = calStart.getTimeInMillis();
                }
                mDifference = Calendar.getInstance().getTimeInMillis() - mStartTimeInMilliseconds;

            } catch (ParseException e) {
            }

            // Reached after any accepted click and also when a time fails to parse; in that second
            // case mDifference keeps its previous value.
            mListener.onProductClick(Enums.FragmentType.Guide, null, null, null, null);
        }
    };

    /**
     * Read after the click notification to learn how many milliseconds before now the stream
     * should start.
     */
    public long getStreamStart() {
        return mDifference;
    }


    private class AdapterForPrograms extends BaseAdapter {

        @Override
        public int getCount() {
            return mListProgram == null ? 0 : mListProgram.size();
        }

        @Override
        public Object getItem(int position) {
            return mListProgram != null ? mListProgram.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id.
            return mListProgram != null ? position : -1;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Recycled rows already carry their ViewHolder in the tag, so the TextView lookup runs
            // once per inflated row.
            if (view == null) {
                view = View.inflate(getActivity(), R.layout.list_item_guide, null);
                holder = new ViewHolder();
                holder.tvProgram = (TextView) view.findViewById(R.id.tvProgram);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final Program item = (Program) getItem(position);
            if (item != null) {

                Calendar cal = Calendar.getInstance();
                SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                dateformat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String progTime = "";
                try {
                    Date dt = dateformat.parse(item.getPStartTime());
                    cal.setTime(dt);
                    // Only the start time is shown, as HH:mm in the device's zone. A start of
                    // "...T17:30:00.000Z" shows "20:30" at UTC+3. If parsing fails, only the name
                    // is shown.
                    SimpleDateFormat dateformat1 = new SimpleDateFormat("HH:mm");
                    progTime = dateformat1.format(cal.getTime());
                } catch (ParseException e) {
                }
                // The spaces only separate the time from the name in a single TextView.
                holder.tvProgram.setText(progTime + "     " + item.getPName());
            }
            return view;
        }
    }

    static class ViewHolder {
        TextView tvProgram;
    }

}
