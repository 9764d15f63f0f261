package com.renlelia.qixin.service;

parcelable SystemMessage;
