/*
 * A phone-number field that looks up a member and reports the matched, picked or newly made
 * MemberListEntity to an OnEntityListener. Typing eleven characters that pass validatePhone, or
 * pressing search, sends the number to a MemberSearchPresenter, which calls back showMembers or
 * showError. The first result is shown; no result or an error yields a new entity with the phone
 * and a timestamped default name. A member chosen elsewhere arrives as an Intent on the EventBus
 * and fills the field while ignoreTextChange is set. The presenter and bus subscription are
 * released in onDetachedFromWindow.
 */
package com.youzan.meiye.common.widget;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youzan.meiye.base.utils.DateUtil;
import com.youzan.meiye.base.utils.KeyboardUtil;
import com.youzan.meiye.base.utils.StringUtil;
import com.youzan.meiye.common.CommonResources;
import com.youzan.meiye.common.bus.EventBus;
import com.youzan.meiye.common.constants.member.MemberConstants;
import com.youzan.meiye.common.presenter.MemberSearchPresenter;
import com.youzan.meiye.memberapi.model.MemberListEntity;
import com.youzan.meiye.ui.common.ToastHelper;
import com.youzan.router.Navigator;

import java.util.List;

public class MatchMemberView extends LinearLayout implements MemberSearchPresenter.MemberSearchView {

    private Context context;
    private ImageButton actionButton;
    private EditText phoneEditText;
    private TextView infoView;
    /**
     * The current match. It is null after any user edit, and every change goes through setEntity
     * so that the listener is told.
     */
    private MemberListEntity entity;
    private MemberSearchPresenter presenter;

    /**
     * Mirrors whether the field is non-empty, as last set by updateActionButton, and decides what
     * the action button does.
     */
    private boolean hasText;
    /**
     * Set only while an EventBus selection writes the field, so that afterTextChanged skips
     * clearing the entity and searching again.
     */
    private boolean ignoreTextChange;

    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    private OnEntityListener listener;

    public MatchMemberView(Context context) {
        this(context, null);
    }

    public MatchMemberView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View container = inflater.inflate(CommonResources.layout.view_match_member, this, true);
        actionButton = (ImageButton) container.findViewById(CommonResources.id.member_phone_action_btn);
        phoneEditText = (EditText) container.findViewById(CommonResources.id.member_phone_et);
        infoView = (TextView) container.findViewById(CommonResources.id.member_info_tv);

        presenter = new MemberSearchPresenter();
        presenter.setView(this);

        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With text, the button clears the field and focuses it again; when the field is
                // empty, it routes to the //member/search page.
                if (hasText) {
                    clearInput();
                    phoneEditText.requestFocus();
                } else {
                    new Navigator.Builder(MatchMemberView.this.context).build().navigate("//member/search");
                }
            }
        });

        phoneEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The hint shows the text_hint colour while focused and theme_positive while
                // unfocused.
                phoneEditText.setHintTextColor(ResourcesCompat.getColor(getResources(),
                        hasFocus ? CommonResources.color.text_hint : CommonResources.color.theme_positive, null));
            }
        });

        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!ignoreTextChange) {
                    // Any user edit drops the previous match before deciding whether to search
                    // again.
                    setEntity(null);
                    updateActionButton();
                    // Eleven characters trigger an automatic search once validatePhone accepts the
                    // text, and a failed check shows a toast instead. Any other length hides the
                    // info line.
                    if (phoneEditText.getText().length() == 11 && validatePhone()) {
                        presenter.search(phoneEditText.getText().toString());
                        KeyboardUtil.hideKeyboard(phoneEditText);
                    } else {
                        infoView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        phoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Accepts the IME search action or an Enter key press on key down.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {

                    if (validatePhone()) {
                        presenter.search(phoneEditText.getText().toString());
                        KeyboardUtil.hideKeyboard(phoneEditText);
                    }

                    // Returns true for matching actions even when validation fails, so the event
                    // counts as consumed.
                    handled = true;
                }

                return handled;
            }
        });

        subscribeIntents();
    }

    private void showEntity(MemberListEntity entity) {
        setEntity(entity);
        infoView.setVisibility(VISIBLE);
        // Must follow setEntity, because it reads the name from the field rather than from the
        // argument.
        infoView.setText(this.entity.getMemberNameFixed());
    }

    private void subscribeIntents() {
        subscriptions.add(EventBus.getInstance().observeIntent().subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                // Each event is cast to Intent. Only one whose action equals SELECTED_MEMBER_EVENT
                // and that carries a MEMBER_ENTITY extra is used.
                Intent intent = (Intent) o;
                if (intent != null) {
                    String action = intent.getAction();
                    if (!StringUtil.isBlank(action)) {
                        if (action.equals(MemberConstants.SELECTED_MEMBER_EVENT)) {
                            MemberListEntity entity = intent.getParcelableExtra("MEMBER_ENTITY");
                            if (entity != null) {
                                // setText fires afterTextChanged synchronously. The flag stops it
                                // from nulling the entity and searching, and it is cleared after
                                // showEntity.
                                ignoreTextChange = true;
                                phoneEditText.setText(entity.mobile);
                                updateActionButton();
                                showEntity(entity);
                                ignoreTextChange = false;
                            }
                        }
                    }
                }
            }
        }));
    }

    private void updateActionButton() {
        // Empty text shows the member icon and sets hasText to false; otherwise the clear icon is
        // shown and hasText is true.
        if (TextUtils.isEmpty(phoneEditText.getText())) {
            hasText = false;
            actionButton.setImageResource(CommonResources.mipmap.ic_member);
        } else {
            hasText = true;
            actionButton.setImageResource(CommonResources.mipmap.base_ic_clear);
        }
    }

    private boolean validatePhone() {

        // Each failure shows a toast and the keyboard. Empty text gives phone_empty, and text
        // rejected by StringUtil.containsPattern gives phone_error.
        String phone = phoneEditText.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            ToastHelper.showToast(CommonResources.string.phone_empty);
            KeyboardUtil.showKeyboard(phoneEditText);
            return false;
        } else if (!StringUtil.containsPattern(phone)) {
            ToastHelper.showToast(CommonResources.string.phone_error);
            KeyboardUtil.showKeyboard(phoneEditText);
            return false;
        }
        return true;
    }

    private void createNewMember() {
        // The default name is member_default_name_prefix filled with the current time formatted as
        // yyyyMMdd_HHmmss.
        String memberName = context.getString(CommonResources.string.member_default_name_prefix,
                DateUtil.formatTimestamp(System.currentTimeMillis(), "yyyyMMdd_HHmmss"));
        String phone = phoneEditText.getText().toString();

        MemberListEntity emptyEntity = new MemberListEntity();
        emptyEntity.mobile = phone;
        emptyEntity.name = memberName;
        setEntity(emptyEntity);
        // The info line stays hidden because no existing member matched.
        infoView.setVisibility(INVISIBLE);
    }

    private void setEntity(MemberListEntity entity) {
        this.entity = entity;
        if (this.listener != null) {
            this.listener.onEntityChanged(this.entity);
        }
    }

    @Override
    public void showMembers(List<MemberListEntity> members, boolean hasMore) {
        // Null or empty results make a new entity. Otherwise only the first member is used, and
        // hasMore is ignored.
        if (members == null || members.size() == 0) {
            createNewMember();
        } else {
            MemberListEntity firstEntity = members.get(0);
            showEntity(firstEntity);
        }
    }

    @Override
    public void setHasMore(boolean hasMore) {
        // do nothing
    }

    public boolean validateEntity() {
        // Returns false only when there is no entity and validatePhone fails. An entity with yzUid
        // 0 and a valid phone gets a fresh timestamped name. Any other entity returns true
        // unchanged, including one with yzUid 0 and an invalid phone.
        if (entity == null || entity.yzUid <= 0) {
            if (entity == null) {
                return validatePhone();
            } else if (entity.yzUid == 0 && validatePhone()) {
                entity.name = context.getString(CommonResources.string.member_default_name_prefix,
                        DateUtil.formatTimestamp(System.currentTimeMillis(), "yyyyMMdd_HHmmss"));
            }
        }
        return true;
    }

    @Override
    public void showError() {
        // A failed search is treated like no match, so a new entity is made from the typed phone.
        createNewMember();
    }

    @Override
    public void setLoading(boolean loading) {
        // do nothing
    }

    public void clearInput() {
        setEntity(null);
        infoView.setVisibility(INVISIBLE);
        // setText fires the watcher. It calls setEntity(null) again, sets hasText to false with
        // the member icon, and keeps the info line hidden because the length is 0.
        phoneEditText.setText("");
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears the bus subscription so no further selection events are handled; the subscription
        // is made only in the constructor.
        presenter.detach();
        subscriptions.clear();
        super.onDetachedFromWindow();
    }

    /**
     * Holds only one listener: a later call replaces it, and null stops notifications.
     */
    public void setListener(OnEntityListener listener) {
        this.listener = listener;
    }

    public interface OnEntityListener {
        void onEntityChanged(MemberListEntity entity);
    }

}
