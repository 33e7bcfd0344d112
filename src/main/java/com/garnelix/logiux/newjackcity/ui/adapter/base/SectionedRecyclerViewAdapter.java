package com.garnelix.logiux.newjackcity.ui.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Abstract class that provides a base for implementing a section recycler view adapter
 * that also includes optional headers to use for each section.
 */
public abstract class SectionedRecyclerViewAdapter extends RecyclerView.Adapter {

  /**
   * Header and invalid types are negative so they never collide with item view types, which are
   * section indexes starting at 0.
   */
  private static final int VIEW_TYPE_HEADER  = -1;
  private static final int VIEW_TYPE_INVALID = -999;

  /**
   * Logical coordinates of a row: section index plus item index within that section, where item -1
   * marks the section's header row.
   */
  public class IndexPath {
    public int section;
    public int item;
  }

  //
  // Member Variables
  //

  private Context mContext;

  //
  // Class Constructors
  //

  public SectionedRecyclerViewAdapter(final Context context) {
    // Save context for later use
    mContext = context;
  }

  //
  // RecyclerView.Adapter Overrides
  //

  @Override
  public int getItemViewType(int position) {
    // Save as local variable
    int viewType = getItemViewTypeForPosition(position);

    // Return type
    return viewType;
  }

  /**
   * viewType is either VIEW_TYPE_HEADER or a section index, so every header shares one layout
   * while items get a layout per section, and RecyclerView only reuses item holders between rows
   * of the same section.
   */
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
    // Save as local variable
    RecyclerView.ViewHolder viewHolder = null;

    if (viewType == VIEW_TYPE_HEADER) {
      // Load View for the section header
      View    views = LayoutInflater.from(mContext).inflate(layoutResourceForHeader(), parent, false);
      // Create ViewHolder for use
      viewHolder = viewHolderForSectionHeader(views);

    } else {
      // Load View for item in section
      View    views = LayoutInflater.from(mContext).inflate(layoutResourceForItemsInSection(viewType), parent, false);
      // Create ViewHolder for use
      viewHolder = viewHolderForItemInSection(viewType, views);
    }

    // Return the view we created
    return viewHolder;
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder,
                               final int position) {
    // Fetch the IndexPath associated with the position being requested
    IndexPath   ip = getIndexPathForPosition(position);

    // item is -1 only for the first row of a section that shows a header, since the header offset
    // is subtracted from the position.
    if (ip.item == -1) {
      // If the item is the section header
      bindHeaderToViewHolder(ip.section, viewHolder);

    } else {
      // If the item is an actual item
      bindViewHolderForIndexPath(viewHolder, ip);
    }
  }

  /**
   * Each section contributes its items plus one row when it shows a header. For example, two
   * sections of 2 and 3 items, both with headers, give 3 + 4 = 7 rows.
   */
  @Override
  public int getItemCount() {
    int total = 0;

    // Loop over each section
    for (int section = 0; section < numberOfSections(); section++) {
      // Add the number of items in the section to the total
      int number = numberOfItemsInSection(section);

      // Figure out if we have a header
      boolean hasHeader = showHeaderForSection(section);

      // Add header?
      int count = (hasHeader) ? (1 + number) : number;

      // Only positive counts contribute to the total
      if (count > 0) {
        total += count;
      }
    }

    // Return the total
    return total;
  }

  //
  // Internal Methods
  //

  /**
   * Returns the item type for a position in the adapter. This will be used to
   * determine what type of view to create when onCreateViewHolder is called.
   * The implementation will also use this internally to figure out which section this
   * position is located in.
   * @param   position  The position in which we want the item type for
   * @return  The section index of the item, VIEW_TYPE_HEADER for a section header
   *          or VIEW_TYPE_INVALID if no section contains the position.
   */
  private int getItemViewTypeForPosition(final int position) {
    // Define some local variables
    int section     = 0;
    // Absolute position of the current section's first row, which is its header when it has one.
    int runningSum  = 0;

    // Loop over each section
    while (section < numberOfSections()) {
      // Get the number of items in the current section
      int number  = numberOfItemsInSection(section);

      // Do we need to add a header?
      boolean hasHeader = showHeaderForSection(section);
      // From here number spans the header plus the items, so the range test below covers the whole
      // section. With headers and sections of 2 and 3 items: 0 is a header, 1-2 section 0, 3 a
      // header, 4-6 section 1.
      number            = (hasHeader) ? number + 1 : number;

      // Does the position we are looking for lie in this section?
      if ((position == runningSum) && hasHeader) {
        // We are asking about a header position
        return VIEW_TYPE_HEADER;

      } else if (position < (runningSum + number)) {
        // We have found the section
        return section;
      }

      // Increment the running total with the number of items in the current section
      runningSum += number;

      // Move on to next section
      section++;
    }

    // Fall here with invalid item view type
    return VIEW_TYPE_INVALID;
  }

  /**
   * Internal method which calls the developer supplied implementation in
   * the subclass for the number of rows to return.
   * @return  Number of rows requested by the subclass
   */
  protected abstract int numberOfSections();

  /**
   * Internal method which calls the developer supplied implementation in
   * the subclass to determine if a section will have a header or not.
   * @param   section   Section that we want to know about a header for
   * @return  TRUE if section should have a header; FALSE if section should be header-less
   */
  protected boolean showHeaderForSection(int section) {
    // Default implementation to let all sections have a header
    return (true);
  }

  /**
   * Internal method which calls the developer supplied implementation in
   * the subclass for the number of sub-rows to return.
   * @param   section   Section owner of these sub-rows
   * @return  Number of sub-rows requested by the subclass
   */
  protected abstract int numberOfItemsInSection(int section);

  /**
   * Internal method to turn an absolute position in the data set into a logical
   * <b>section</b> and <b>item</b> pair of coordinates.
   * @param   position  Absolute position in the data set
   * @return  Section and Item pair of coordinates captured in an instance of IndexPath.
   */
  private IndexPath getIndexPathForPosition(int position) {
    // Every lookup walks the sections from the start, so the cost per call grows with the number
    // of sections.
    IndexPath   ip = new IndexPath();

    // Loop over each section
    int section     = 0;
    // Same layout rules as getItemViewTypeForPosition: runningSum is the absolute position where
    // the current section starts.
    int runningSum  = 0;

    while (section < numberOfSections()) {
      // Get the number of items in the current section
      int hasHeader = showHeaderForSection(section) ? 1 : 0;
      int number    = numberOfItemsInSection(section);

      // Do we need to add a header?
      int total     = runningSum + hasHeader + number;

      // Does the position we are looking for lie in this section?
      if (position < total) {
        // We have found the section
        ip.section  = section;
        // Offset inside the section, with the header counted. With headers and sections of 2 and 3
        // items, position 4 gives 4 - 3 = 1, then 0 after the header is removed, so section 1,
        // item 0.
        ip.item     = position - runningSum;

        // If we have a header then make the position 0
        ip.item     -= hasHeader;

        // Return the index path
        return (ip);
      }

      // Increment the running total with the number of items in the current section
      runningSum = total;

      // Move on to next section
      section++;
    }

    // Didn't find the index path
    return null;
  }

  /**
   * Internal method which calls the developer supplied implementation in
   * the subclass for the layout resource id to use for the item's in a section.
   * @param   section   Section id that we want a layout id for
   * @return  Layout resource id requested by the subclass
   */
  protected abstract int layoutResourceForItemsInSection(int section);

  /**
   * Internal method which calls the developer supplied implementation in
   * the subclass for the layout resource id to use for the section headers.
   * @return  Layout resource id requested by the subclass
   */
  protected abstract int layoutResourceForHeader();

  /**
   * Internal method which calls the developer supplied implementation in
   * the subclass to obtain a ViewHolder for a newly created View object.
   * @param   itemView  View object that will be contained in the returning ViewHolder instance
   * @return  ViewHolder instance that we want to use to contain the View
   */
  protected abstract RecyclerView.ViewHolder viewHolderForItemInSection(int section, View itemView);

  /**
   * Internal method which calls the developer supplied implementation in
   * the subclass to obtain a ViewHolder for a newly created section header View
   * object.
   * @param   itemView  View object that will be contained in the returning ViewHolder instance
   * @return  ViewHolder instance that we want to use to contain the View
   */
  protected abstract RecyclerView.ViewHolder viewHolderForSectionHeader(View itemView);

  /**
   * Internal method which calls the developer supplied implementation in
   * the subclass to bind an item in a section.
   * @param   viewHolder  ViewHolder instance for an item
   * @param   indexPath   IndexPath object that holds the logical position of the item
   */
  protected abstract void bindViewHolderForIndexPath(RecyclerView.ViewHolder viewHolder,
                                                     IndexPath indexPath);

  /**
   * Internal method which calls the developer supplied implementation in
   * the subclass to bind a section header.
   * @param   section     Section that will now own the header we want to bind
   * @param   viewHolder  The section header ViewHolder instance
   */
  protected abstract void bindHeaderToViewHolder(final int section,
                                                 final RecyclerView.ViewHolder viewHolder);
}
