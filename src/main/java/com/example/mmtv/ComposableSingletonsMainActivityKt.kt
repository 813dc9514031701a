/*
 * Holds composable text lambdas for button content and other composable slots as static fields of
 * a singleton object. Each lambda is built once when the object initializes, so every caller
 * passing one to a slot gets the same instance across recompositions. Lambdas with a RowScope
 * receiver match the content parameter of Material 3 buttons. The plain ones fit slots that take a
 * parameterless composable.
 */
package com.example.mmtv

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

object ComposableSingletonsMainActivityKt {
    @JvmField
    internal val buttonAvslutaLambda: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "AVSLUTA", fontWeight = FontWeight.Bold)
    }

    @JvmField
    internal val textButtonAvbrytLambda: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "AVBRYT", fontWeight = FontWeight.Bold)
    }

    @JvmField
    internal val avslutaTextLambda: @Composable () -> Unit = @Composable {
        // The colour is read from MaterialTheme during composition, so it follows whatever theme
        // encloses the call site.
        Text("AVSLUTA MMTV", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Black)
    }

    @JvmField
    internal val avslutaQuestionLambda: @Composable () -> Unit = @Composable {
        Text("Vill du verkligen avsluta?", color = Color.White, style = MaterialTheme.typography.bodyLarge)
    }

    @JvmField
    internal val buttonOppnaInstallningarLambda: @Composable RowScope.() -> Unit = @Composable {
        Text("ÖPPNA INSTÄLLNINGAR", fontWeight = FontWeight.Bold)
    }

    @JvmField
    internal val textButtonAvbrytTwoLambda: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "AVBRYT", fontWeight = FontWeight.Bold)
    }

    @JvmField
    internal val tillatAppuppdateringLambda: @Composable () -> Unit = @Composable {
        Text("TILLÅT APPUPPDATERING", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Black)
    }

    @JvmField
    internal val uppdateringMisslyckadesLambda: @Composable () -> Unit = @Composable {
        Text("UPPDATERING MISSLYCKADES", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Black)
    }

    @JvmField
    internal val buttonOkLambda: @Composable RowScope.() -> Unit = @Composable {
        Text("OK", fontWeight = FontWeight.Bold)
    }

    @JvmField
    internal val kundeInteHamtaKategorierLambda: @Composable () -> Unit = @Composable {
        // No style arguments are given, so the text takes the surrounding default text style.
        Text("Kunde inte hämta kategorier")
    }

    @JvmField
    internal val buttonTestaIgenLambda: @Composable RowScope.() -> Unit = @Composable {
        Text("Testa igen")
    }
}
