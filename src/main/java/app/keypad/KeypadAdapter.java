/*
 * A RecyclerView adapter for a passcode keypad whose keys come from two string arrays, one for the
 * number shown on each key and one for the letters below it. Every position is a digit key except
 * position 11, which is a delete button. A digit tap parses the key's number and passes it to the
 * PassCodeKeyListener, and a delete tap calls its clear method.
 */
package app.keypad;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

import com.dorvorix.notification.lockscreen.listener.PassCodeKeyListener;
import com.dorvorix.notification.lockscreen.view.KeypadItemView;

import dorvorix.notification.lockscreen.R;

public class KeypadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    private int itemWidth;

    private int itemHeight;

    /**
     * Sets the item count; alphabets needs at least as many entries, because each digit key reads
     * both lists by position.
     */
    private List<String> numbers;

    private List<String> alphabets;

    /**
     * Must be set before any key is tapped, because both click handlers call it without a null
     * check.
     */
    private PassCodeKeyListener keypadListener;

    public KeypadAdapter(Context context, int itemWidth, int itemHeight) {
        super();
        this.context = context;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;

        this.numbers = Arrays
                .asList(context.getResources().getStringArray(
                        R.array.setting_keypad_number));
        this.alphabets = Arrays.asList(context.getResources().getStringArray(
                R.array.setting_keypad_alphabet));

    }

    @Override
    public int getItemCount() {
        return numbers.size();
    }

    public void setKeypadListener(final PassCodeKeyListener keypadListener) {
        this.keypadListener = keypadListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The key at position 11 is the delete key (view type 2), all others are digits (view type 1)
        if (position == 11) {
            return 2;
        }

        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            ImageButton deleteButton = new ImageButton(context);
            deleteButton.setBackgroundColor(Color.TRANSPARENT);
            // The delete key is built in code, not inflated; the null argument means no theme is
            // applied when the drawable is loaded.
            deleteButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_delete, null));
            return new DeleteViewHolder(deleteButton);
        } else {
            // Each digit key is sized with the width and height passed to the constructor.
            return new DigitViewHolder(new KeypadItemView(context, itemWidth, itemHeight));
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Delete keys have nothing to bind, so only a DigitViewHolder gets texts.
        if (viewHolder == null || !(viewHolder instanceof DigitViewHolder)) {
            return;
        }

        DigitViewHolder holder = (DigitViewHolder) viewHolder;

        holder.numberText.setText(numbers.get(position));
        holder.alphabetText.setText(alphabets.get(position));

        // Position 9 still shows its array texts but is made not clickable and loses its
        // background.
        if (position == 9) {
            holder.container.setClickable(false);
            holder.container.setBackgroundResource(0);
        }
    }

    class DigitViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        private LinearLayout container;

        private TextView numberText;

        private TextView alphabetText;

        public DigitViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.setting_keypad_item);
            numberText = view.findViewById(R.id.setting_keypad_number);
            alphabetText = view.findViewById(R.id.setting_keypad_alphabet);

            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The displayed text must parse as an integer; a non-numeric label at a clickable
            // position would throw NumberFormatException here.
            int number = Integer.parseInt(numberText.getText().toString());
            keypadListener.onKeyPressed(number);
        }
    }

    class DeleteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageButton deleteButton;

        public DeleteViewHolder(View view) {
            super(view);
            deleteButton = (ImageButton) view;

            deleteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            keypadListener.onKeyCleared();
        }
    }

}
