package com.renlelia.qixin.service;

parcelable Vcard;
