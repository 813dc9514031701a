package com.example.mmtv.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

/** Server, user name and password; a field left empty is refused here. */
@Composable
fun LoginScreen(viewModel: MediaViewModel, onLogin: (host: String, user: String, pass: String) -> Unit) {
    var host by rememberSaveable { mutableStateOf("") }
    var user by rememberSaveable { mutableStateOf("") }
    var pass by rememberSaveable { mutableStateOf("") }
    var emptyField by rememberSaveable { mutableStateOf(false) }
    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("MMTV", style = MaterialTheme.typography.headlineLarge, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Black)
        OutlinedTextField(host, { host = it }, Modifier.width(420.dp), label = { Text("Server (http://...)") }, singleLine = true)
        OutlinedTextField(user, { user = it }, Modifier.width(420.dp), label = { Text("Användarnamn") }, singleLine = true)
        OutlinedTextField(
            pass, { pass = it }, Modifier.width(420.dp), label = { Text("Lösenord") }, singleLine = true,
            visualTransformation = PasswordVisualTransformation()
        )
        Button(onClick = {
            emptyField = host.isBlank() || user.isBlank() || pass.isBlank()
            if (!emptyField) onLogin(host, user, pass)
        }) { Text("LOGGA IN", fontWeight = FontWeight.Bold) }
        val message = if (emptyField) "Fyll i server, användarnamn och lösenord" else viewModel.loginError
        message?.let { Text(it, color = Color(0xFFFF6B6B)) }
    }
}
