/*
 * Robolectric tests for linking a card and for the three ways to pay: cash, loyalty and card, each
 * from home's pay action through the code screen to the receipt. A payment screen shows a code.
 * The backend's till then either redeems the code for an amount (answer S) or declines it (answer
 * F), and a failed payment offers a retry that must show a new code. After the services run, the
 * earned loyalty must reach home and the transaction history. Other tests save and parcel a failed
 * screen's state, turn a payment screen, enter a wrong PIN, and restart the server so that it
 * forgets the session.
 */
package za.co.elrora.android.vida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import standin.backend.VidaBackend;

import za.co.elrora.android.vida.model.dto.Card;
import za.co.elrora.android.vida.ui.activities.AddCardActivity;
import za.co.elrora.android.vida.ui.activities.CardPurchaseActivity;
import za.co.elrora.android.vida.ui.activities.CardPurchaseWiCodeActivity;
import za.co.elrora.android.vida.ui.activities.CashPurchaseActivity;
import za.co.elrora.android.vida.ui.activities.EditCardActivity;
import za.co.elrora.android.vida.ui.activities.HomeActivity;
import za.co.elrora.android.vida.ui.activities.PaymentMethodActivity;
import za.co.elrora.android.vida.ui.activities.SplashActivity;

public class PaymentTest extends AppDriver {

    @Test
    public void cardAddedFromTheDrawerIsShownMaskedAndRemovedAfterConfirming() throws Exception {
        registerOnServer("0823330001", "1357", "Bongani");
        Activity home = signIn("0823330001", "1357");

        // With no card linked, the account group's card entry opens the add-card screen.
        drawer(home, 0, 1);
        Activity add = next();
        assertTrue(add instanceof AddCardActivity);
        runServices();
        waitUntil(() -> app.getUserStore().hasKey());

        // Each field is invalid: a digit in the name, a 12-digit number, month 13 and a two-digit
        // CVV.
        type(add, R.id.add_card_name, "B0ngani");
        type(add, R.id.add_card_number, "411122223333");
        type(add, R.id.add_card_expiry, "13/29");
        type(add, R.id.add_card_cvv, "12");
        tapBar(add, R.id.add_card_action, true);
        for (int id : new int[] {R.id.add_card_name, R.id.add_card_number, R.id.add_card_expiry, R.id.add_card_cvv}) {
            // Every field shows its own error, and no card is stored.
            assertNotNull(((TextView) add.findViewById(id)).getError());
        }
        assertFalse(app.getUserStore().hasCard());

        // saveCard enters valid details and saves them.
        saveCard(add);
        assertEquals("Your card has been linked.", ShadowToast.getTextOfLatestToast());
        Card card = app.getUserStore().getCard();
        // The stored card keeps no CVV, and the card is kept in encrypted form.
        assertEquals("", card.cvv);
        assertFalse(card.encryptedCard.isEmpty());

        drawer(home, 0, 1);
        Activity edit = next();
        assertTrue(edit instanceof EditCardActivity);
        // The number shows only its first and last four digits; the name and expiry are those that
        // saveCard entered.
        assertEquals("4111 XXXX XXXX 4444", text(edit, R.id.edit_card_number));
        assertEquals("Thandi Dlamini", text(edit, R.id.edit_card_name));
        assertEquals("07/29", text(edit, R.id.edit_card_expiry));

        shadowOf(edit).clickMenuItem(R.id.message_menu_delete);
        answerDialog(false);
        assertTrue(app.getUserStore().hasCard());
        shadowOf(edit).clickMenuItem(R.id.message_menu_delete);
        answerDialog(true);
        assertFalse(app.getUserStore().hasCard());
        // Confirming removal finishes the edit screen and starts home.
        assertTrue(next() instanceof HomeActivity);
        assertTrue(edit.isFinishing());
    }

    @Test
    public void cashPaymentShowsTheReceiptHomeTheEarnedLoyaltyAndTheHistoryTheSale() throws Exception {
        registerOnServer("0823330002", "1357", "Zanele");
        Activity home = signIn("0823330002", "1357");
        runServices();
        waitUntil(() -> app.getUserStore().getTransactions() != null);

        tapBar(home, R.id.home_pay_action, true);
        Activity method = next();
        // Loyalty can't be chosen while the balance is still zero.
        assertFalse(method.findViewById(R.id.payment_loyalty).isEnabled());
        click(method, R.id.payment_cash);
        Activity cash = next();
        assertEquals("S", till(cash, 250));

        assertEquals("R 250.00", text(cash, R.id.success_fragment_amount));
        assertEquals("CASH", text(cash, R.id.success_fragment_method));
        assertEquals("VIDA V&A WATERFRONT", text(cash, R.id.success_fragment_store));
        // The receipt shows loyalty earned at one tenth of the amount: 250 earns R 25.00.
        assertEquals("R 25.00", text(cash, R.id.success_fragment_earned));
        tapBar(cash, R.id.success_fragment_action, true);
        assertTrue(cash.isFinishing());

        runServices();
        waitUntil(() -> text(home, R.id.home_loyalty).equals("R 25.00"));
        waitUntil(() -> app.getUserStore().getTransactions().transactions.size() == 1);
        // Group 7 opens the transaction history.
        drawer(home, 7, -1);
        // The history's single row shows the store, a line such as the date, the loyalty earned
        // and the amount.
        assertTrue(rows((ListView) next().findViewById(R.id.transaction_history_activity_list))
                .matches("VIDA V&A WATERFRONT\n[^\n]+\nLoyalty earned: R 25.00\nR 250.00\n"));
    }

    @Test
    public void aCashPaymentTheTillDeclinesFailsAndItsRetryCompletesWithAFreshCode() throws Exception {
        registerOnServer("0823330006", "1357", "Thabo");
        Activity home = signIn("0823330006", "1357");
        tapBar(home, R.id.home_pay_action, true);
        click(next(), R.id.payment_cash);
        Activity cash = next();
        // The test waits for the code to be shown before reading it.
        waitUntil(() -> cash.findViewById(R.id.token_otp_fragment_code).getVisibility() == View.VISIBLE);
        String declined = text(cash, R.id.token_otp_fragment_code);
        assertEquals("F", backend.decline(declined));
        waitPolling(() -> cash.findViewById(R.id.payment_failed_action) != null);
        assertTrue(texts(cash.getWindow().getDecorView()).startsWith("PAYMENT FAILED\n"));
        // Leaving the app saves the screen's state, which the system parcels.
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(cash, state);
        // Writing the bundle to a parcel checks that the saved state can be parcelled, since
        // writing fails on values that can't be.
        state.writeToParcel(Parcel.obtain(), 0);
        // Coming back, as the system does on the activity's start.
        ReflectionHelpers.callInstanceMethod(cash.getFragmentManager(), "noteStateNotSaved");

        tapBar(cash, R.id.payment_failed_action, false);
        waitUntil(() -> cash.findViewById(R.id.token_otp_fragment_code).getVisibility() == View.VISIBLE);
        // The retry shows a new code, not the declined one.
        assertFalse(declined.equals(text(cash, R.id.token_otp_fragment_code)));
        assertEquals("S", till(cash, 120));
        assertEquals("R 120.00", text(cash, R.id.success_fragment_amount));
        assertEquals("CASH", text(cash, R.id.success_fragment_method));
    }

    @Test
    public void aTurnedPaymentScreenKeepsItsCodeAndCompletes() throws Exception {
        registerOnServer("0823330007", "1357", "Thabo");
        signIn("0823330007", "1357");
        ActivityController<CashPurchaseActivity> controller = Robolectric.buildActivity(CashPurchaseActivity.class).setup();
        Activity cash = controller.get();
        waitUntil(() -> cash.findViewById(R.id.token_otp_fragment_code).getVisibility() == View.VISIBLE);
        Configuration turned = new Configuration(cash.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned);
        // configurationChange keeps the same instance only when the activity is not recreated, so
        // the code on screen is the one shown before the turn.
        assertSame(cash, controller.get());
        assertEquals("S", till(cash, 50));
        assertEquals("R 50.00", text(cash, R.id.success_fragment_amount));
    }

    @Test
    public void loyaltyPaymentChargesTheBalanceAndADeclinedOneRetriesWithAFreshCode() throws Exception {
        registerOnServer("0823330003", "1357", "Lwazi");
        Activity home = signIn("0823330003", "1357");
        // A cash sale of 250 leaves a loyalty balance of R 25.00.
        payCash(home, 250);

        tapBar(home, R.id.home_pay_action, true);
        Activity method = next();
        assertEquals("R 25.00", text(method, R.id.payment_loyalty_balance));
        click(method, R.id.payment_loyalty);
        Activity loyalty = next();
        assertEquals("S", till(loyalty, 10));
        assertEquals("R 10.00", text(loyalty, R.id.success_fragment_amount));
        assertEquals("LOYALTY", text(loyalty, R.id.success_fragment_method));
        // A loyalty payment shows no loyalty earned on its receipt.
        assertEquals(View.INVISIBLE, loyalty.findViewById(R.id.success_fragment_loyalty_wrapper).getVisibility());
        tapBar(loyalty, R.id.success_fragment_action, true);
        runServices();
        // Paying 10 from R 25.00 leaves R 15.00.
        waitUntil(() -> text(home, R.id.home_loyalty).equals("R 15.00"));

        tapBar(home, R.id.home_pay_action, true);
        click(next(), R.id.payment_loyalty);
        Activity declined = next();
        // 100 is more than the R 15.00 balance, and the till answers F.
        assertEquals("F", till(declined, 100));
        tapBar(declined, R.id.payment_failed_action, false);
        // The retry's new code then pays 5, which the balance covers.
        assertEquals("S", till(declined, 5));
        assertEquals("R 5.00", text(declined, R.id.success_fragment_amount));

        tapBar(home, R.id.home_pay_action, true);
        click(next(), R.id.payment_loyalty);
        Activity cancelled = next();
        waitUntil(() -> cancelled.findViewById(R.id.token_otp_fragment_code).getVisibility() == View.VISIBLE);
        // This action on the code screen ends the payment and finishes the screen.
        tapBar(cancelled, R.id.token_otp_fragment_action, true);
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void cardPaymentNeedsALinkedCardAndThePinTheServerChecks() throws Exception {
        registerOnServer("0823330004", "1357", "Musa");
        Activity home = signIn("0823330004", "1357");

        tapBar(home, R.id.home_pay_action, true);
        Activity method = next();
        click(method, R.id.payment_mobile);
        // Without a linked card, paying by card shows a dialog; answering yes opens the add-card
        // screen, where saveCard links one.
        answerDialog(true);
        saveCard(next());
        click(method, R.id.payment_mobile);
        Activity pin = next();
        assertTrue(pin instanceof CardPurchaseActivity);
        // 1357 is the PIN the user registered with, so the card code screen opens.
        enterPin(pin, "1357");
        Activity card = next();
        assertTrue(card instanceof CardPurchaseWiCodeActivity);
        assertEquals("S", till(card, 80));
        assertEquals("R 80.00", text(card, R.id.success_fragment_amount));
        assertEquals("CARD", text(card, R.id.success_fragment_method));
        // A card sale earns loyalty at the same tenth: R 8.00 on 80.
        assertEquals("R 8.00", text(card, R.id.success_fragment_earned));

        tapBar(home, R.id.home_pay_action, true);
        click(next(), R.id.payment_mobile);
        Activity wrongPin = next();
        enterPin(wrongPin, "2468");
        Activity refused = next();
        // The server refuses 2468; confirming the dialog returns to the payment methods and
        // finishes the refused screen.
        assertEquals("Incorrect PIN", dialogMessage());
        answerDialog(true);
        assertTrue(next() instanceof PaymentMethodActivity);
        assertTrue(refused.isFinishing());
    }

    @Test
    public void aSessionTheServerForgotEndsThePaymentInTheSessionDialog() throws Exception {
        registerOnServer("0823330005", "1357", "Sizwe");
        Activity home = signIn("0823330005", "1357");
        int port = backend.port();
        backend.stop();
        // A backend restarted on the same port is reachable at the same address but knows no
        // sessions.
        backend = VidaBackend.start(port);

        tapBar(home, R.id.home_pay_action, true);
        click(next(), R.id.payment_cash);
        next();
        // The cash screen's first server call meets the forgotten session and shows this message.
        assertEquals("Your session has expired. Please log in again.", dialogMessage());
        answerDialog(true);
        // Confirming the dialog sends the user to the splash.
        assertTrue(next() instanceof SplashActivity);
    }
}
