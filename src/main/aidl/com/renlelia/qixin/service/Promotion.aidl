package com.renlelia.qixin.service;

parcelable Promotion;
