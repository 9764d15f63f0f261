package com.renlelia.qixin.service;

parcelable Participator;
