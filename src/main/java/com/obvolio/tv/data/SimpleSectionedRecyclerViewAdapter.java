/*
 * Merges header rows into a base adapter's list. It keeps the sections sorted with their places in
 * the combined list, then maps each combined position either to a header or to a base position.
 * Base view types are offset by one so that headers alone use type 0. Header places are computed
 * only in setSections, and any change reported by the base adapter becomes a full rebind.
 */
package com.obvolio.tv.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Wraps a RecyclerView.Adapter and puts a header row (headerLayout, title in textId) before the
 * base row at each Section's position. The base adapter sees its own positions.
 */
public class SimpleSectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header view type. Base types are passed on as type + 1 in getItemViewType and shifted back
     * in onCreateViewHolder.
     */
    private static final int SECTION_TYPE = 0;

    private final LayoutInflater inflater;
    private final int headerLayout;
    private final int textId;
    private final RecyclerView.Adapter baseAdapter;
    private Section[] sections = new Section[0];

    public static class Section {
        int firstPosition;
        /**
         * The header's place in the combined list, written by setSections.
         */
        int sectionedPosition;
        CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    static class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        SectionViewHolder(View view, int textId) {
            super(view);
            title = (TextView) view.findViewById(textId);
        }
    }

    public SimpleSectionedRecyclerViewAdapter(Context context, int headerLayout, int textId, RecyclerView.Adapter baseAdapter) {
        this.inflater = LayoutInflater.from(context);
        this.headerLayout = headerLayout;
        this.textId = textId;
        this.baseAdapter = baseAdapter;
        // Every base change, whatever its range, becomes a full notifyDataSetChanged, because the
        // combined positions of rows shift with the base positions.
        this.baseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public void setSections(Section[] sections) {
        // Sorts a copy, so the caller's array order is untouched. The Section objects themselves
        // are shared and get their sectionedPosition written.
        this.sections = sections.clone();
        Arrays.sort(this.sections, new Comparator<Section>() {
            @Override
            public int compare(Section a, Section b) {
                return Integer.compare(a.firstPosition, b.firstPosition);
            }
        });
        // 앞선 헤더 수만큼 뒤로 밀린다
        for (int i = 0; i < this.sections.length; i++) {
            // For example, firstPositions 0 and 2 give sectionedPositions 0 and 3, so the rows are
            // H, b0, b1, H, b2.
            this.sections[i].sectionedPosition = this.sections[i].firstPosition + i;
        }
        notifyDataSetChanged();
    }

    /**
     * Linear scan that returns null for base rows.
     */
    private Section sectionAt(int position) {
        for (Section section : sections) {
            if (section.sectionedPosition == position) return section;
        }
        return null;
    }

    private int toBasePosition(int position) {
        // Counts the headers at or before position; because the sections are sorted, the scan
        // stops at the first later one. With headers at 0 and 3, position 4 gives offset 2, which
        // is base row 2.
        int offset = 0;
        for (Section section : sections) {
            if (section.sectionedPosition > position) break;
            offset++;
        }
        return position - offset;
    }

    @Override
    public int getItemViewType(int position) {
        return sectionAt(position) != null ? SECTION_TYPE : baseAdapter.getItemViewType(toBasePosition(position)) + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            return new SectionViewHolder(inflater.inflate(headerLayout, parent, false), textId);
        }
        // Undoes the one-step shift before the base adapter creates its holder.
        return baseAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Section section = sectionAt(position);
        // Header holders come only from SECTION_TYPE, so the cast below matches the view type
        // chosen for this position.
        if (section != null) {
            ((SectionViewHolder) holder).title.setText(section.title);
        } else {
            // The base adapter binds its own holder at its own position.
            baseAdapter.onBindViewHolder(holder, toBasePosition(position));
        }
    }

    @Override
    public int getItemCount() {
        // One row per header on top of the base rows.
        return baseAdapter.getItemCount() + sections.length;
    }
}
