/*
 * Confirms a completed gift, showing the payment method from the "TENDER" argument and the amount
 * from "AMOUNT" formatted by CurrencyFormatter.formatRand. Its only button opens HomeActivity and
 * finishes the current activity.
 */
package za.co.elrora.android.vida.ui.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.ui.activities.HomeActivity;
import za.co.elrora.androidutils.CurrencyFormatter;
import za.co.elrora.androidutils.views.BottomButtonView;

public class GiftSuccessFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gift_success_fragment, container, false);

        TextView method = (TextView) view.findViewById(R.id.gift_success_fragment_method);
        // getString yields null for a missing key, which leaves the method field blank.
        method.setText(getArguments().getString ("TENDER"));

        TextView amount = (TextView) view.findViewById(R.id.gift_success_fragment_amount);
        // getInt falls back to 0 when "AMOUNT" is absent, so a missing amount is formatted as zero
        // and nothing fails.
        amount.setText(CurrencyFormatter.formatRand(getArguments().getInt("AMOUNT")));

        BottomButtonView bottom = (BottomButtonView) view.findViewById(R.id.gift_success_fragment_action);
        bottom.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), HomeActivity.class));
                getActivity().finish();
            }
        });

        return view;
    }
}
