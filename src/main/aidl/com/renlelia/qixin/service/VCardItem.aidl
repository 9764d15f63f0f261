package com.renlelia.qixin.service;

parcelable VCardItem;
