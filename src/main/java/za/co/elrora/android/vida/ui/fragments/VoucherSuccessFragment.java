/*
 * Shows a voucher payment's processed amount and upper-cased store name from a Transaction, and
 * finishes the current activity when the bottom button is pressed. setTransaction stores the
 * Transaction in the field and in a fresh arguments Bundle under "TRANSACTION". onCreateView reads
 * it back from there.
 */
package za.co.elrora.android.vida.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.model.dto.Transaction;
import za.co.elrora.androidutils.CurrencyFormatter;
import za.co.elrora.androidutils.views.BottomButtonView;

public class VoucherSuccessFragment extends Fragment{

    /**
     * Must be set through setTransaction before the view is created; it is kept in the arguments,
     * so a recreated fragment has it too.
     */
    private Transaction transaction;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.voucher_success_fragment, container, false);
        // Overwrites the field with the copy from the arguments, so the field and the displayed
        // values match what the arguments hold.
        transaction = (Transaction) getArguments().getSerializable("TRANSACTION");

        TextView amount = (TextView) view.findViewById(R.id.success_fragment_amount);
        amount.setText(CurrencyFormatter.formatRand(transaction.processedAmount));

        TextView store = (TextView) view.findViewById(R.id.success_fragment_store);
        store.setText(transaction.store.name.toUpperCase());

        BottomButtonView bottom = (BottomButtonView) view.findViewById(R.id.gift_success_fragment_action);
        bottom.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        return view;
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
        // A new Bundle replaces any arguments set earlier. setArguments cannot be called once the
        // fragment is active, so this must run before the fragment is added.
        Bundle args = new Bundle();
        args.putSerializable("TRANSACTION", transaction);
        setArguments(args);
    }
}
