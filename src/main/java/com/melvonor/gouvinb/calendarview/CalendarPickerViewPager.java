package com.melvonor.gouvinb.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melvonor.appschov2.essec.R;
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.DayViewAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Month calendar that pages one month at a time. Each page is a times-square
 * {@link CalendarPickerView} limited to one month; this pager gives every page the same
 * decorators, day view and click interceptor, keeps a single selection across the pages, and marks
 * the event days with a second line ("\n•") under the day number.
 */
public class CalendarPickerViewPager extends ViewPager {

    public enum SelectionMode { SINGLE, MULTIPLE, RANGE }

    /**
     * Sees a tapped day before it is selected.
     */
    public interface CellClickInterceptor {
        /**
         * @return true to keep the day from being selected
         */
        boolean interceptClick(Date date);
    }

    /**
     * Sets up the months made by {@link #init(Date, Date)}.
     */
    public class Initializer {
        private final List<CalendarPickerView.FluentInitializer> monthInitializers;

        Initializer(List<CalendarPickerView.FluentInitializer> monthInitializers) {
            this.monthInitializers = monthInitializers;
        }

        public Initializer withSelectionMode(SelectionMode mode) {
            selectionMode = mode;
            for (CalendarPickerView.FluentInitializer month : monthInitializers) {
                month.inMode(CalendarPickerView.SelectionMode.valueOf(mode.name()));
            }
            return this;
        }

        public Initializer withSelectedDate(Date date) {
            selectDate(date);
            return this;
        }
    }

    private final List<CalendarPickerView> months = new ArrayList<>();
    /** First day (inclusive) and end (exclusive) of each month page. */
    private final List<Date[]> bounds = new ArrayList<>();
    private final Set<Long> eventDays = new HashSet<>();
    private final List<CalendarCellDecorator> decorators = new ArrayList<>();
    private DayViewAdapter dayViewAdapter;
    private CellClickInterceptor cellClickInterceptor;
    private SelectionMode selectionMode = SelectionMode.SINGLE;
    private int selectedMonth = -1;

    /** Runs before the other decorators: adds the event mark to the day text. */
    private final CalendarCellDecorator eventMarker = (cellView, date) -> {
        if (eventDays.contains(dayOf(date))) {
            cellView.getDayOfMonthTextView().append("\n•");
        }
    };

    public CalendarPickerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        decorators.add(eventMarker);
    }

    private static long dayOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public void setDecorators(List<? extends CalendarCellDecorator> decorators) {
        this.decorators.subList(1, this.decorators.size()).clear();
        this.decorators.addAll(decorators);
        for (CalendarPickerView month : months) {
            month.setDecorators(this.decorators);
        }
    }

    public void setCustomDayView(DayViewAdapter dayViewAdapter) {
        this.dayViewAdapter = dayViewAdapter;
        for (CalendarPickerView month : months) {
            month.setCustomDayView(dayViewAdapter);
        }
    }

    public void setCellClickInterceptor(CellClickInterceptor cellClickInterceptor) {
        this.cellClickInterceptor = cellClickInterceptor;
    }

    /**
     * One page per month from the month of minDate to the month of maxDate; minDate is the first
     * selectable day and maxDate is exclusive, as in times-square.
     */
    public Initializer init(Date minDate, Date maxDate) {
        months.clear();
        bounds.clear();
        selectedMonth = -1;
        List<CalendarPickerView.FluentInitializer> monthInitializers = new ArrayList<>();
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(dayOf(maxDate));
        Calendar from = Calendar.getInstance();
        from.setTimeInMillis(dayOf(minDate));
        while (from.before(end)) {
            Calendar to = (Calendar) from.clone();
            to.set(Calendar.DAY_OF_MONTH, 1);
            to.add(Calendar.MONTH, 1);
            if (to.after(end)) {
                to = end;
            }
            CalendarPickerView month = (CalendarPickerView) LayoutInflater.from(getContext())
                    .inflate(R.layout.calendar_month_page, this, false);
            month.setDecorators(decorators);
            if (dayViewAdapter != null) {
                month.setCustomDayView(dayViewAdapter);
            }
            month.setCellClickInterceptor(this::onCellClicked);
            bounds.add(new Date[]{from.getTime(), to.getTime()});
            monthInitializers.add(month.init(from.getTime(), to.getTime()));
            months.add(month);
            from = to;
        }
        setAdapter(new MonthAdapter());
        return new Initializer(monthInitializers);
    }

    /**
     * The interceptor sees the tap first; otherwise the pager selects the day itself, so a day
     * shown in the next or previous month's grid is selected on its own page.
     */
    private boolean onCellClicked(Date date) {
        if (cellClickInterceptor != null && cellClickInterceptor.interceptClick(date)) {
            return true;
        }
        selectDate(date);
        return true;
    }

    private int indexOf(Date date) {
        for (int i = 0; i < bounds.size(); i++) {
            if (!date.before(bounds.get(i)[0]) && date.before(bounds.get(i)[1])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Selects the day and shows its month. In SINGLE mode the day selected on another page is
     * cleared.
     *
     * @return false when the day is outside the calendar
     */
    public boolean selectDate(Date date) {
        int index = indexOf(date);
        if (index < 0) {
            return false;
        }
        if (selectionMode == SelectionMode.SINGLE && selectedMonth >= 0 && selectedMonth != index) {
            clearMonth(selectedMonth);
        }
        selectedMonth = index;
        setCurrentItem(index);
        return months.get(index).selectDate(date);
    }

    private void clearMonth(int index) {
        months.get(index).init(bounds.get(index)[0], bounds.get(index)[1])
                .inMode(CalendarPickerView.SelectionMode.valueOf(selectionMode.name()));
    }

    /**
     * Clears the selection and the event marks.
     */
    public void reset() {
        eventDays.clear();
        for (int i = 0; i < months.size(); i++) {
            clearMonth(i);
        }
        selectedMonth = -1;
    }

    /**
     * Marks these days as having events and redraws the months.
     */
    public void setEventDates(Collection<Date> dates) {
        for (Date date : dates) {
            eventDays.add(dayOf(date));
        }
        for (CalendarPickerView month : months) {
            month.setDecorators(decorators);
        }
    }

    private class MonthAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return months.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(months.get(position));
            return months.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
