package com.example.mmtv.ui
