/*
 * Sets grid item offsets in a RecyclerView, splitting the horizontal spacing between neighbouring
 * columns by column index and using edgeSpacing for vertical gaps.
 */
package com.wa.sdk.wa;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

  private int spanCount;
  private int spacing;
  private int edgeSpacing;
  private boolean includeEdge;

  public GridSpacingItemDecoration(int spanCount, int spacing, int edgeSpacing, boolean includeEdge) {
    this.spanCount = spanCount;
    this.spacing = spacing;
    this.edgeSpacing = edgeSpacing;
    this.includeEdge = includeEdge;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    int position = parent.getChildAdapterPosition(view);
    // Integer arithmetic; with spanCount 3 and spacing 12 including edges, columns get left/right
    // 12/4, 8/8 and 4/12, so every gap and both outer edges come to 12.
    int column = position % this.spanCount;
    if (this.includeEdge) {
      outRect.left = (this.spacing - column * this.spacing / this.spanCount);
      outRect.right = ((column + 1) * this.spacing / this.spanCount);
      if (position < this.spanCount) {
        // With edges, only the first row gets a top edge, and every row gets a bottom edge.
        outRect.top = this.edgeSpacing;
      }
      outRect.bottom = this.edgeSpacing;
    } else {
      // Without edges, the same numbers give 0/8, 4/4 and 8/0: the inner gaps are 12 and the outer
      // edges 0.
      outRect.left = (column * this.spacing / this.spanCount);
      outRect.right = (this.spacing - (column + 1) * this.spacing / this.spanCount);
      if (position >= this.spanCount) {
        outRect.top = this.edgeSpacing;
      }
    }
  }
}
