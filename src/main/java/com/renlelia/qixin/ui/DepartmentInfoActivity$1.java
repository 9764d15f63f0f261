package com.renlelia.qixin.ui;
