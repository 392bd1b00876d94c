package com.teltevio.desktop;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.IErrorHandler;
import com.teltevio.clientcore.Logger;

import javafx.application.Platform;

/**
 * Desktop IErrorHandler: logs on the caller's thread and shows a critical dialog on the JavaFX
 * thread.
 */
public class ErrorHandler implements IErrorHandler
{
    /**
     * Shows error message and writes text in the log file
     *
     * @param errorText : message to show, or null for the generic message
     * @param mustTerminate : if true, terminates the application after displaying the message
     * @param fatalException  : if not null, writes exception in log file
     */
    private static void showErrorMessage(String errorText, boolean mustTerminate, Exception fatalException)
    {
        // Logging happens at once on the calling thread, so the entry is written before the dialog
        // is shown or the application quits.
        if (fatalException != null)
        {
            Logger.error(errorText, fatalException);
        }
        else
        {
            Logger.error(errorText);
        }
        // The dialog is queued onto the JavaFX application thread, so these methods may be called
        // from any thread. The toolkit must already be running.
        Platform.runLater( () -> {
            String msg = errorText;
            // A null text is logged as null but shown as the generic localized message.
            if (msg == null) msg = R.text("global.error_occurred");

            MessageBox.critical(R.text("global.error"), msg);

            if (mustTerminate)
            {
                // Quit is requested only after MessageBox.critical returns.
                MainApp.get().quitApplication();
            }
        });
    }

    public static IErrorHandler get()
    {
        // Returns the handler held by the component container, not a new ErrorHandler.
        return AppComponents.getErrorHandler();
    }


    /**
     * Shows error message, writes text in the log file and terminates the app
     *
     * @param errorText : message to show
     * @param fatalException  : if not null, writes exception in log file
     */
    @Override
    public void showErrorMessageAndTerminate(String errorText, Exception fatalException)
    {
        showErrorMessage(errorText, /*mustTerminate=*/true, fatalException);
    }

    /**
     * Shows the generic error message, writes it in the log file and terminates the app
     *
     * @param fatalException: Exception that occurred
     */
    public void showGenericErrorMessageAndTerminate(Exception fatalException)
    {
        showErrorMessage(null, /*mustTerminate=*/true, fatalException);
    }

    /**
     * Shows the generic error message and writes it in the log file
     *
     * @param fatalException: Exception that occurred
     */
    @Override
    public void showGenericErrorMessage(Exception fatalException)
    {
        showErrorMessage(null, /*mustTerminate=*/false, fatalException);
    }

    /**
     * Shows error message, writes text in the log file and terminates the app
     *
     * @param errorText : message to show
     */
    public void showErrorMessageAndTerminate(String errorText)
    {
        showErrorMessage(errorText, /*mustTerminate=*/true, null);
    }

    /**
     * Shows error message and writes text and exception in the log file
     *
     * @param errorText : message to show
     * @param fatalException : if not null, writes exception in log file
     */
    @Override
    public void showErrorMessage(String errorText, Exception fatalException)
    {
        showErrorMessage(errorText, /*mustTerminate=*/false, fatalException);
    }
}
