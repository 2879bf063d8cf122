/*
 * Pages through a list of picture URIs. Outside outer preview-only mode, it also shows a bottom
 * bar whose button adds or removes the visible picture in the selected list. newInstance packs the
 * arguments, onCreate unpacks them and builds the adapter, and onCreateView then wires the pager,
 * so that order is required. currentPosition follows the pager through onPageSelected and tells
 * the select button which picture to act on. Title and selected-count changes go to the host by
 * casting it to PreviewMultiPicsPagerActivity, so no other activity can host this fragment.
 */
package com.youzan.imagepicker.preview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.youzan.imagepicker.R;

import java.util.ArrayList;
import java.util.List;

public class PreviewMultiPicsFragment extends Fragment {

    private ViewPager viewPager;
    private PreviewPagerAdapter adapter;
    /**
     * The pictures the pager pages through; its size is the total shown in the title.
     */
    private List<String> picUris;
    /**
     * Edited in place by the select button; the host reads its size for the done label.
     */
    private List<String> selectedPicUris;
    private int currentPosition = 0; // 当前位置
    private int maxPicNum;           // 大图预览时最多可以选择图片的数目

    private Button selectButton;
    private ImageView selectedSign;
    private View bottomContainer;
    /**
     * When true, the bottom bar views are never looked up, so selectButton and selectedSign stay
     * null and each use of them is guarded by this flag.
     */
    private boolean outerPreviewOnly;
    /**
     * Set only in onPageSelected, so it is true only after the pager has reported position 0; the
     * host uses it to tell a real first page from an unchanged position of 0.
     */
    private boolean atFirstPage;

    /**
     * The casts need both lists to be ArrayLists; the keys must match the ones read in onCreate.
     */
    public static PreviewMultiPicsFragment newInstance(int position,
                                                       List<String> selectedPicUris, List<String> picUris, int maxPicNum, boolean outerPreviewOnly) {
        Bundle bundle = new Bundle();
        bundle.putInt("current_position", position);
        bundle.putStringArrayList("selected_pic_uris", (ArrayList<String>) selectedPicUris);
        bundle.putStringArrayList("pic_uris_of_current_folder", (ArrayList<String>) picUris);
        bundle.putInt("max_pic_num", maxPicNum);
        bundle.putBoolean("outer_preview_only", outerPreviewOnly);
        PreviewMultiPicsFragment fragment = new PreviewMultiPicsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void notifySelectedCountChanged(int selectedCount) {
        ((PreviewMultiPicsPagerActivity) getActivity()).updateSelectedCount(selectedCount, maxPicNum);
    }

    /**
     * The title is 1-based: position 0 of 12 pictures is shown as 1 of 12.
     */
    private void updateTitle(int position) {
        ((PreviewMultiPicsPagerActivity) getActivity()).updateTitle(position + 1, picUris.size());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_preview_multi_pics_pager, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.multi_pic_pager);
        if (!outerPreviewOnly) {
            bottomContainer = view.findViewById(R.id.pager_bottom_container);
            bottomContainer.setVisibility(View.VISIBLE);
            selectButton = (Button) view.findViewById(R.id.pager_pic_selected_btn);
            selectedSign = (ImageView) view.findViewById(R.id.pager_selected_sign);
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A selected picture is removed. Otherwise it is added only while fewer than
                    // maxPicNum are chosen; with maxPicNum 9 and 9 selected, only the toast
                    // appears. The count is reported in every case.
                    if (isSelected(picUris.get(currentPosition))) {
                        selectedSign.setBackgroundResource(R.drawable.pic_unchecked);
                        selectedPicUris.remove(picUris.get(currentPosition));
                    } else {
                        if (maxPicNum <= selectedPicUris.size()) {
                            Toast.makeText(getActivity(), String.format(getString(R.string.max_pic_num_over_msg), maxPicNum), Toast.LENGTH_SHORT).show();
                        } else {
                            selectedSign.setBackgroundResource(R.drawable.pic_checked);
                            selectedPicUris.add(picUris.get(currentPosition));
                        }
                    }
                    notifySelectedCountChanged(selectedPicUris.size());
                }
            });

            // Marks the starting picture, before any page change has been reported.
            selectedSign.setBackgroundResource(isSelected(picUris.get(currentPosition)) ?
                    R.drawable.pic_checked : R.drawable.pic_unchecked);
        }
        // adapter is built in onCreate from the arguments, which must run before this view is
        // created.
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                if (position == 0) {
                    // 第一页
                    atFirstPage = true;
                } else {
                    atFirstPage = false;
                }

                // Keeping currentPosition in step with the pager makes the select button act on
                // the picture in view.
                currentPosition = position;
                showPage(currentPosition);
                if (!outerPreviewOnly) {
                    selectedSign.setBackgroundResource(isSelected(picUris.get(currentPosition))
                            ? R.drawable.pic_checked
                            : R.drawable.pic_unchecked);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Moves the pager to the starting position and sets the matching title.
        showPage(currentPosition);
        return view;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public boolean isAtFirstPage() {
        return atFirstPage;
    }

    /**
     * The host also calls this after a deletion, to restore the position and title.
     */
    public void showPage(int position) {
        viewPager.setCurrentItem(position);
        updateTitle(position);
    }

    public PreviewPagerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Changes only the stored index; the visible page does not move.
     */
    public void setCurrentPosition(int position) {
        currentPosition = position;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * 根据图片 URI 判断图片是否已选中
     *
     * @param picApi 图片 URI
     * @return 是否选中
     */
    private boolean isSelected(String picApi) {
        // Linear scan using equals; an empty selection always gives false.
        boolean selected = false;
        for (int i = 0; i < selectedPicUris.size(); i++) {
            String uri = selectedPicUris.get(i);
            if (uri.equals(picApi)) {
                selected = true;
                break;
            }
        }
        return selected;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        currentPosition = args.getInt("current_position", 0);
        selectedPicUris = args.getStringArrayList("selected_pic_uris");
        picUris = args.getStringArrayList("pic_uris_of_current_folder");
        // A missing max of 0 means the select button can never add a picture, since 0 <= size
        // always holds.
        maxPicNum = args.getInt("max_pic_num", 0);
        outerPreviewOnly = args.getBoolean("outer_preview_only");

        adapter = new PreviewPagerAdapter(picUris, getActivity());
    }
}
