/*
 * Turns loaded calendar content for a span of days, both ends included, into reports that are
 * printed or put on the system clipboard. Both report builders walk each day from fromDate to
 * toDate, skip empty days, and share one date formatter that puts the weekday first, built from
 * the default locale at construction. The HTML report fills a Mustache template read from the
 * classpath. For printing it is loaded into an off-screen WebEngine; for copying it goes to the
 * clipboard together with a tab-indented plain text report.
 */
package com.teltevio.desktop.calendar;

import com.teltevio.clientcore.calendar.CalendarContent;
import com.teltevio.clientcore.calendar.ICalendarPrintManager;
import com.teltevio.commons.items.MealRecipe;
import com.teltevio.commons.utils.DateFormatters;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.R;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.print.PrinterJob;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.web.WebEngine;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Manager pour l'impression du calendrier
 */
public class CalendarPrintManager implements ICalendarPrintManager
{
    /**
     * Formatter de date
     */
    private final DateTimeFormatter _dayDateFormatter;


    public CalendarPrintManager()
    {
        // Préparation du format de date
        String pattern = DateFormatters.getYearlessDatePattern(Locale.getDefault());
        // EEEE adds the full weekday name in front of the locale's yearless day pattern; the
        // locale is read once here, so this instance keeps that format.
        pattern = "EEEE, " + pattern;
        _dayDateFormatter = DateTimeFormatter.ofPattern(pattern);
    }


    /**
     * Impression du calendrier dans la plage de dates spécifiée.
     *
     * @see ICalendarPrintManager#printCalendar(CalendarContent, LocalDate, LocalDate)
     */
    @Override
    public void printCalendar(CalendarContent calendarContent, LocalDate fromDate, LocalDate toDate) throws Exception
    {
        // Création de la page web
        String html = createHtmlCalendarReport(calendarContent, fromDate, toDate);

        // Loading is asynchronous, so printing waits for the load worker to reach SUCCEEDED; the
        // listener is attached before loadContent so that change of state is observed.
        WebEngine webEngine = new WebEngine();
        webEngine.getLoadWorker().stateProperty().addListener((observable, oldState, newState) ->
        {
            System.out.println(newState.name());
            if (newState == Worker.State.SUCCEEDED)
            {
                // Printing is posted as a separate task on the JavaFX thread, so it runs after the
                // state change notification finishes.
                Platform.runLater(() ->
                {
                    PrinterJob printerJob = PrinterJob.createPrinterJob();
                    // no printer available, or the user cancelled the print dialog
                    if (printerJob != null && printerJob.showPrintDialog(JfxAppComponents.getMainWindow().getWindow()))
                    {
                        // endJob runs only after the dialog was accepted and the page was printed
                        // to the job, and it completes the job.
                        webEngine.print(printerJob);
                        printerJob.endJob();
                    }
                });
            }
        });

        webEngine.loadContent(html);
    }

    /**
     * Copie du calendrier en format HTML et texte dans le presse-papier.
     *
     * @see ICalendarPrintManager#copyCalendarToClipboard(CalendarContent, LocalDate, LocalDate)
     */
    @Override
    public void copyCalendarToClipboard(CalendarContent calendarContent, LocalDate fromDate, LocalDate toDate) throws Exception
    {
        String html = createHtmlCalendarReport(calendarContent, fromDate, toDate);
        String text = createASCIICalendarReport(calendarContent, fromDate, toDate);

        Clipboard clipboard = Clipboard.getSystemClipboard();
        ClipboardContent clipboardContent = new ClipboardContent();
        // Both formats go into one content object; setContent replaces whatever the clipboard
        // held, and the application that pastes chooses HTML or plain text.
        clipboardContent.putHtml(html);
        clipboardContent.putString(text);

        clipboard.setContent(clipboardContent);
    }

    private String formatDate(LocalDate date)
    {
        // capitalize upper-cases only the first character, so a locale that writes weekday names
        // in lower case, such as lundi, gives Lundi.
        String val = _dayDateFormatter.format(date);
        return StringUtils.capitalize(val);
    }

    /**
     * Création du rapport calendrier en format ASCII
     *
     * @param content
     * @param fromDate
     * @param toDate
     * @return
     */
    private String createASCIICalendarReport(CalendarContent content, LocalDate fromDate, LocalDate toDate)
    {
        StringBuilder builder = new StringBuilder();

        // En-tête
        builder.append(R.text("calendar.aumenu"));
        // The label and the date range are appended with no separator between them.
        builder.append(DateFormatters.formatRange(fromDate, toDate));
        builder.append("\n");

        // Jour par jour
        for (LocalDate iterDay = fromDate; !iterDay.isAfter(toDate); iterDay = iterDay.plusDays(1))
        {
            CalendarContent.DayContent dayContent = content.getDayContent(iterDay);

            if (!dayContent.isEmpty())
            {
                String dateLabel = formatDate(iterDay);
                builder.append("\n").append(dateLabel).append("\n");

                // A rule of 80 dashes goes under each day label.
                String line = StringUtils.rightPad("", 80, "-");
                builder.append(line).append("\n\n");

                // Tabs show the nesting: one tab for the upper-cased meal label, two for each
                // service and for the Notes and guests headings, three for recipe titles and note
                // lines.
                for (CalendarContent.MealContent mealContent : dayContent.getNonEmptyMealContent())
                {
                    builder.append("\t").append(mealContent.getMeal().getLabel().toUpperCase()).append("\n\n");

                    for (CalendarContent.MealServiceContent msc : mealContent.getMealServiceContents())
                    {
                        builder.append("\t\t").append(msc.getMealService().getLabel()).append("\n");

                        for (MealRecipe recipe : msc.getMealRecipes())
                        {
                            builder.append("\t\t\t-").append(recipe.getRecipeTitle()).append("\n");
                        }

                        builder.append("\n");
                    }

                    if (mealContent.getCalendarNote().getHasContent())
                    {
                        // A newline inside a note is followed by three tabs so that continuation
                        // lines line up under the first line. A trailing newline would leave a
                        // dangling indent, so the last one is cut: "a\nb\n" becomes
                        // "a\n\t\t\tb\n\t\t\t" and then "a\n\t\t\tb".
                        String val = StringUtils.replace(mealContent.getCalendarNote().getNote(), "\n", "\n\t\t\t");
                        if (val.endsWith("\n\t\t\t"))
                        {
                            val = val.substring(0, val.lastIndexOf("\n\t\t\t"));
                        }
                        builder.append("\t\t").append("Notes").append("\n");
                        builder.append("\t\t\t").append(val).append("\n");
                    }

                    if (mealContent.getGuests().getHasContent())
                    {
                        // The guests text gets the same indentation and the same trailing cut as
                        // the notes above.
                        String val = StringUtils.replace(mealContent.getGuests().getNote(), "\n", "\n\t\t\t");
                        if (val.endsWith("\n\t\t\t"))
                        {
                            val = val.substring(0, val.lastIndexOf("\n\t\t\t"));
                        }
                        builder.append("\t\t").append(R.text("calendar.guests")).append("\n");
                        builder.append("\t\t\t").append(val).append("\n");
                    }

                    builder.append("\n");
                }
            }
        }


        return builder.toString();
    }

    /**
     * Création du rapport calendrier en format HTML
     *
     * @param model
     * @param fromDate
     * @param toDate
     * @return
     * @throws Exception
     */
    private String createHtmlCalendarReport(CalendarContent model, LocalDate fromDate, LocalDate toDate) throws Exception
    {
        String html;
        // The template is read from the classpath on every call and decoded as UTF-8;
        // try-with-resources closes the stream even if reading fails.
        try (InputStream inputStream = getClass().getResourceAsStream("/templates/calendar_print.html"))
        {
            html = IOUtils.toString(inputStream, Charset.forName("utf-8"));
        }
        Template template = Mustache.compiler().compile(html);

        // Contenu des jours
        List<CalendarContent.DayContent> dayContents = new ArrayList<>();
        // Only non-empty days go to the template, in date order, which are the same days the text
        // report prints.
        for (LocalDate iterDay = fromDate; !iterDay.isAfter(toDate); iterDay = iterDay.plusDays(1))
        {
            CalendarContent.DayContent dayContent = model.getDayContent(iterDay);
            if (!dayContent.isEmpty())
            {
                dayContents.add(dayContent);
            }
        }

        String dateHeader = DateFormatters.formatRange(fromDate, toDate);
        // Unlike the text report's header, the HTML header gets its first letter capitalized.
        dateHeader = StringUtils.capitalize(dateHeader);

        // Modèle de fusion
        Map<String, Object> templateModel = new HashMap<>();
        templateModel.put("label_au_menu", R.text("calendar.aumenu"));
        templateModel.put("label_guests", R.text("calendar.guests"));
        templateModel.put("dayContents", dayContents);
        templateModel.put("dateHeader", dateHeader);
        // This lambda ignores its section text and casts the enclosing context to DayContent, so
        // the template must call it where the current context is a day, such as inside the
        // dayContents section; anywhere else the cast fails.
        templateModel.put("dayFormat", (Mustache.Lambda) (frag, out) ->
        {
            CalendarContent.DayContent dayContent = (CalendarContent.DayContent)frag.context();
            String date = _dayDateFormatter.format(dayContent.getDay());
            out.write(StringUtils.capitalize(date));
        });
        templateModel.put("noteFormat", (Mustache.Lambda) (frag, out) ->
        {
            // The enclosed section is rendered first, then its newlines become <br/> tags so that
            // multi-line notes keep their line breaks in HTML.
            String noteContent = frag.execute();
            noteContent = StringUtils.replace(noteContent, "\n", "<br/>");
            out.write(noteContent);
        });

        return template.execute(templateModel);
    }
}
