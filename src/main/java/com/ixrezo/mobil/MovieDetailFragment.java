/*
 * Shows the detail screen for one product passed in through the fragment arguments. onCreate reads
 * that product, and onCreateView then builds the screen from it: poster, title, watch progress,
 * sign images, metadata rows, a footer of license and play buttons, and the plot summary.
 * onCreateView uses mProduct directly, so onCreate must have set it first. Every button hands its
 * click to one of two shared listeners, which read the button's tags and forward the click to the
 * host activity that onAttach stored in mListener. A boolean resource picks the tablet or phone
 * arrangement, which sets button width, margins and where the trailer button goes.
 */
package com.ixrezo.mobil;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ixrezo.mobil.helpers.DialogHelper;
import com.ixrezo.mobil.interfaces.DetailFragmentInterface;
import com.ixrezo.mobil.models.FollowMeMarker;
import com.ixrezo.mobil.models.License;
import com.ixrezo.mobil.models.MenuHelper;
import com.ixrezo.mobil.models.MetaData;
import com.ixrezo.mobil.models.Product;
import com.ixrezo.mobil.models.ScreenButton;
import com.ixrezo.mobil.models.SmartSign;
import com.ixrezo.mobil.utils.DigiPlayApp;
import com.ixrezo.mobil.utils.Enums;
import com.ixrezo.mobil.utils.Global;

public class MovieDetailFragment extends Fragment {

    /**
     * Receives play and purchase clicks. It is set in onAttach only when the host implements
     * DetailFragmentInterface, and onDetach sets it back to null.
     */
    private DetailFragmentInterface mListener;
    private Product mProduct;

    //UI
    NetworkImageView mThumb;
    TextView mTitle;
    TextView mInfo;
    ProgressBar mProgress;
    TextView mtvProgress;
    LinearLayout mLayoutIdentity;
    LinearLayout mLayoutFooter;
    LinearLayout mLayoutSmartSigns;
    HorizontalScrollView mHorizontalFooter;
    Button mTrailerButton;

    Context mContext;
    boolean isTabletViewActive = false;
    /**
     * Index into mProduct.getButtons() of the last trailer found on tablets. The value -1 means no
     * trailer button is added to the footer.
     */
    int mTrailerButtonIndex = -1;

    /**
     * Every play-type button uses this listener, including the phone trailer button. It reads the
     * id from the buttonId tag and the codec type from the codecType tag, then passes both to the
     * host with the product. Any exception, such as a missing tag or a null mListener, is caught,
     * and the click then does nothing.
     */
    final View.OnClickListener mOnClickListenerPlayButton = new View.OnClickListener() {
        public void onClick(View view) {
            try {
                String buttonId = view.getTag(R.id.buttonId).toString();
                int codecType = (int) view.getTag(R.id.codecType);
                mListener.onButtonClick(null, mProduct.getID(), buttonId, codecType,mProduct);
            } catch (Exception e) {
            }
        }
    };

    /**
     * License buttons carry only a buttonId tag, so this listener forwards just the product and
     * that id as a purchase request.
     */
    final View.OnClickListener mOnClickListenerLicenseButton = new View.OnClickListener() {
        public void onClick(View view) {
            try {
                String buttonId = view.getTag(R.id.buttonId).toString();
                mListener.onPurchaseClick(mProduct, buttonId);
            } catch (Exception e) {
            }
        }
    };

    public MovieDetailFragment() {
    }

    /**
     * The product travels in the arguments Bundle as a Serializable, so Android restores it when
     * it recreates the fragment.
     */
    public static MovieDetailFragment newInstance(Product p) {
        MovieDetailFragment fragment = new MovieDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(Global.INTENT_EXTRA_PRODUCT, p);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mProduct = (Product) getArguments().getSerializable(Global.INTENT_EXTRA_PRODUCT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        mContext = getActivity();

        View view = null;
        // Both layouts must contain every view id looked up below, because each lookup result is
        // used without a null check.
        if(!Global.isStoreActive(mContext)){
            view = inflater.inflate(R.layout.fragment_film_detail, container, false);
        }else{
            view = inflater.inflate(R.layout.store_fragment_film_detail, container, false);
        }
        // The value comes from a resource, so it can differ by device configuration qualifier.
        isTabletViewActive = getResources().getBoolean(R.bool.IsTabletViewActive);

        mLayoutIdentity = (LinearLayout) view.findViewById(R.id.llIdentity);
        mLayoutFooter = (LinearLayout) view.findViewById(R.id.llFooter);
        mLayoutSmartSigns = (LinearLayout) view.findViewById(R.id.llSmartSigns);
        mThumb = (NetworkImageView) view.findViewById(R.id.imgThumb);
        mProgress = (ProgressBar) view.findViewById(R.id.pbTimeLine);
        mtvProgress = (TextView) view.findViewById(R.id.tvProgress);

        mTrailerButton = (Button) view.findViewById(R.id.btnFragment);

        mTitle = (TextView) view.findViewById(R.id.tvTitle);
        mInfo = (TextView) view.findViewById(R.id.tvInfo);

        // follow-me progress
        FollowMeMarker marker = mProduct.getFollowMeMarker();
        // Progress is the marked time as a percentage of the total, using integer division. For
        // example, 1800 s of 5400 s gives 1800*100/5400 = 33. With no marker or a marked time of
        // zero, the bar and its text are hidden instead.
        if (marker != null && marker.getMarkedTimeInSeconds() > 0) {
            mProgress.setProgress(marker.getMarkedTimeInSeconds() * 100 / marker.getTotalDuration());
            // formatElapsedTime turns seconds into MM:SS or H:MM:SS, so 1800 becomes "30:00".
            mtvProgress.setText(DateUtils.formatElapsedTime(marker.getMarkedTimeInSeconds()) + " DK \u0130zlediniz.");
        } else {
            mProgress.setVisibility(View.GONE);
            mtvProgress.setVisibility(View.GONE);
        }
        mThumb.setImageUrl(mProduct.getPoster(), DigiPlayApp.getInstance().getImageLoader());

        // When both titles match, only one bold line is shown. Otherwise the regional title is
        // bold and the original title sits on the next line.
        if (mProduct.getTitleOriginal().equals(mProduct.getTitleRegional())) {
            mTitle.setText(Html.fromHtml("<b>" + mProduct.getTitleRegional() + "</b>"));
        } else {
            mTitle.setText(Html.fromHtml("<b>" + mProduct.getTitleRegional() + "</b><br>" + mProduct.getTitleOriginal()));
        }

        if (mProduct.getSmartSigns() == null || mProduct.getSmartSigns().size() == 0) {
            mLayoutSmartSigns.setVisibility(View.GONE);
        } else {
            //dinamic sign addition

            int padding = MenuHelper.CalculatePixel(mContext, 2);
            // A single 24-by-24 LayoutParams is shared by every sign image. Sizes pass through
            // MenuHelper.CalculatePixel before use.
            int imgSize = MenuHelper.CalculatePixel(mContext, 24);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgSize, imgSize);

            for (int i = 0; i < mProduct.getSmartSigns().size(); i++) {

                NetworkImageView ss = new NetworkImageView(mContext);
                ss.setLayoutParams(params);
                // There is no left padding, so images are spaced only by their right padding.
                ss.setPadding(0, padding, padding, padding);
                ss.setImageUrl(mProduct.getSmartSigns().get(i).getImagePath(), DigiPlayApp.getInstance().getImageLoader());
                mLayoutSmartSigns.addView(ss);
            }
        }

        if (mProduct.getMetaDatas() != null) {
            for (int i = 0; i < mProduct.getMetaDatas().size(); i++) {

                // Each metadata row gets its own full-width params and wraps its height.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                TextView tv = new TextView(getActivity());
                tv.setText(Html.fromHtml("<b>" + mProduct.getMetaDatas().get(i).getKey() + ": </b>" + mProduct.getMetaDatas().get(i).getValue()));
                tv.setLayoutParams(params);

                // In store mode the text is set to white. Otherwise the default TextView colour is
                // kept.
                if(Global.isStoreActive(mContext)){
                    tv.setTextColor(getResources().getColor(android.R.color.white));
                }

                mLayoutIdentity.addView(tv);
            }
        }

        // License buttons are added before the play buttons, so they come first in the footer.
        if (mProduct.getLicenses() != null) {
            for (License license: mProduct.getLicenses()) {
                Button btn = new Button(mContext);
                btn.setText(license.getTitle());
                btn.setTag(R.id.buttonId, license.getID());
                //dynamic designs.
                btn.setBackground(getResources().getDrawable(R.drawable.button_rounded_corners_detail_screen));
                btn.setTextColor(getResources().getColor(android.R.color.white));
                btn.setOnClickListener(mOnClickListenerLicenseButton);
                LinearLayout.LayoutParams params = null;

                int pad = MenuHelper.CalculatePixel(mContext, 12);
                // Tablets stack buttons vertically at full width with a bottom gap. Phones place
                // them side by side at width 152 with a right gap. prepareButton repeats this
                // sizing, so the two must stay in step.
                if (isTabletViewActive) {
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 0, pad);
                }else{
                    params = new LinearLayout.LayoutParams(MenuHelper.CalculatePixel(mContext, 152),LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, pad, 0);
                }

                btn.setLayoutParams(params);

                mLayoutFooter.addView(btn);
            }
        }

        if (mProduct.getButtons() != null) {
            for (int i = 0; i < mProduct.getButtons().size(); i++) {
                // Trailer buttons never go through the normal footer path. On phones they fill the
                // dedicated mTrailerButton, and the last trailer's text and tags win. On tablets
                // only the last trailer's index is kept.
                if (mProduct.getButtons().get(i).getButtonType() == Enums.ButtonType.Trailer.getCode()) {
                    if (!isTabletViewActive) {
                        mTrailerButton.setVisibility(View.VISIBLE);
                        mTrailerButton.setText(mProduct.getButtons().get(i).getText());

                        mTrailerButton.setTag(R.id.buttonId, mProduct.getButtons().get(i).getID());
                        mTrailerButton.setTag(R.id.codecType, mProduct.getButtons().get(i).getCodecType());
                        mTrailerButton.setOnClickListener(mOnClickListenerPlayButton);
                    } else {
                        mTrailerButton.setVisibility(View.GONE);
                        mTrailerButtonIndex = i;
                    }
                } else {
                    mLayoutFooter.addView(prepareButton(i, false));
                }
            }
        }

        // On tablets the trailer is added after all license and play buttons, using the trailer
        // style from prepareButton.
        if (mTrailerButtonIndex >= 0) {
            mLayoutFooter.addView(prepareButton(mTrailerButtonIndex, true));
        }

        mInfo.setText(mProduct.getPlotSummary());
        return view;
    }

    /**
     * The value i indexes mProduct.getButtons(). isTrailer selects the trailer style instead of
     * the standard footer style.
     */
    private Button prepareButton(int i, boolean isTrailer) {
        Button btn = new Button(getActivity());
        btn.setText(mProduct.getButtons().get(i).getText());

        // mOnClickListenerPlayButton needs both tags. Without codecType, its int cast throws and
        // the click is ignored.
        btn.setTag(R.id.buttonId, mProduct.getButtons().get(i).getID());
        btn.setTag(R.id.codecType, mProduct.getButtons().get(i).getCodecType());

        // The trailer gets its own background and secondary text colour. Every other button
        // matches the license buttons' rounded white-text style.
        if(isTrailer){
            btn.setBackground(getResources().getDrawable(R.drawable.rb_custom_regular));
            btn.setTextColor(ContextCompat.getColor(mContext, R.color.colorSecondary));
        }else {
            btn.setBackground(getResources().getDrawable(R.drawable.button_rounded_corners_detail_screen));
            btn.setTextColor(getResources().getColor(android.R.color.white));
        }

        btn.setOnClickListener(mOnClickListenerPlayButton);

        LinearLayout.LayoutParams params  = null;
        int pad = MenuHelper.CalculatePixel(mContext, 12);
        if(isTabletViewActive) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, pad);
        }
        else {
            params = new LinearLayout.LayoutParams(MenuHelper.CalculatePixel(mContext, 152), LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, pad, 0);
        }

        btn.setLayoutParams(params);
        return btn;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, an error dialog is shown and mListener
        // stays null. Every button click then ends in the listeners' catch blocks.
        if (context instanceof DetailFragmentInterface) {
            mListener = (DetailFragmentInterface) context;
        } else {
            DialogHelper.prepareErrorDialog(context, "DP200001", getResources().getString(R.string.title_unknown_error),
                    getResources().getString(R.string.alert_unknown_error));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference keeps the detached fragment from holding on to the activity.
        mListener = null;
    }
}
